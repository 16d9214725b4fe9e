/*
 * Caches child-view lookups per parent in a `SparseArray` kept in the parent's tag, so repeated
 * `findViewById` calls are avoided. The tag must hold nothing else, or the cast fails.
 */
package com.dorbevik.linksoft.util;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {

    public static <T extends View> T get(View view, int id) {
        SparseArray<View> array = (SparseArray<View>) view.getTag();
        if (array == null) {
            array = new SparseArray<View>();
            view.setTag(array);
        }
        View child = array.get(id);
        if (child == null) {
            child = view.findViewById(id);
            array.put(id, child);
        }
        return (T) child;
    }

}
