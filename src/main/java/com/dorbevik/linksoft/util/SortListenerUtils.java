package com.dorbevik.linksoft.util;

import android.content.Context;

public class SortListenerUtils extends ListenerUtils<SortListenerUtils.SortChangeListener> {

    private static SortListenerUtils instance;

    public static synchronized SortListenerUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SortListenerUtils();
        }
        return instance;
    }

    public void addSortChange(int sortMode, boolean sortUp) {
        for (SortChangeListener listener : copy()) {
            listener.onSortChange(sortMode, sortUp);
        }
    }

    public interface SortChangeListener {
        void onSortChange(int sortMode, boolean sortUp);
    }
}
