// Stand-in in stubs/ for the tag cloud library (com.moxun.tagcloudlib), written from the app's calls.
package com.moxun.tagcloudlib.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** Supplies the tag views shown by TagCloudView. */
public abstract class TagsAdapter {
    public abstract int getCount();

    public abstract View getView(Context context, int position, ViewGroup parent);
}
