package com.dorbevik.linksoft.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The listener list shared by the app's *ListenerUtils singletons.
 */
public class ListenerUtils<T> {

    protected final List<T> listeners = new ArrayList<>();

    public void addListener(T listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(T listener) {
        listeners.remove(listener);
    }

    /** A copy, so a listener may remove itself while it is called. */
    protected List<T> copy() {
        return new ArrayList<>(listeners);
    }
}
