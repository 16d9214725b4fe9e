/*
 * Declares the app's Jiaozi video view, which passes both inflation constructors straight to
 * JzvdStd and takes all of its behaviour from that class.
 */
package com.dorbevik.linksoft.CustomMedia;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

/**
 * The app's video view: the standard Jiaozi player, declared in layouts as
 * com.dorbevik.linksoft.CustomMedia.MyJzvdStd. The engine is chosen with
 * setMediaInterface(JZMediaExo.class).
 */
public class MyJzvdStd extends JzvdStd {

    public MyJzvdStd(Context context) {
        super(context);
    }

    public MyJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
