/*
 * Stores the search history as one JSON array of strings under a single key in the "config"
 * preferences. Every call reads and rewrites the whole list.
 */
package com.dorbevik.linksoft.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorbevik.linksoft.MyApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Search history in the "config" preferences, newest first and without repeats.
 */
public class MySharedPreferences {

    private static final String SEARCH_HISTORY = "search_history";

    private SharedPreferences sp() {
        return MyApplication.getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public List<String> getSearchList() {
        String json = sp().getString(SEARCH_HISTORY, null);
        if (json == null) {
            // A missing entry gives a new empty list that the caller may modify.
            return new ArrayList<>();
        }
        return new Gson().fromJson(json, new TypeToken<List<String>>() {
        }.getType());
    }

    public void saveSearchHistory(String keyword) {
        List<String> list = getSearchList();
        // Removes the first earlier copy and puts the keyword at the front: [a, b, c] with b saved
        // becomes [b, a, c]. The list has no size cap.
        list.remove(keyword);
        list.add(0, keyword);
        // commit writes synchronously on the calling thread.
        sp().edit().putString(SEARCH_HISTORY, new Gson().toJson(list)).commit();
    }
}
