/*
 * Supplies the tag cloud with one padded TextView per keyword, built on request from the list
 * given to the constructor.
 */
package com.dorbevik.linksoft.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.moxun.tagcloudlib.view.TagsAdapter;

import java.util.List;

/**
 * One TextView per keyword for the tag cloud.
 */
public class CursorTagsAdapter extends TagsAdapter {

    private final List<String> list;

    public CursorTagsAdapter(List<String> list) {
        // The list is kept by reference, so later changes to it change what getCount and getView
        // return.
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public View getView(Context context, int position, ViewGroup parent) {
        TextView textView = new TextView(context);
        // The position must lie in 0..getCount()-1, or List.get throws.
        textView.setText(list.get(position));
        textView.setPadding(12, 6, 12, 6);
        return textView;
    }
}
