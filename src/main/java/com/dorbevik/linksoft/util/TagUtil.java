package com.dorbevik.linksoft.util;

import android.util.Log;
import android.widget.Toast;

import com.dorbevik.linksoft.MyApplication;

public class TagUtil {

    private static final String TAG = "linksoft";

    public static void TagDebug(String msg) {
        Log.d(TAG, msg);
    }

    public static void showToast(String msg) {
        TToast.show(MyApplication.getAppContext(), msg);
    }

    public static void showLongToast(String msg) {
        TToast.show(MyApplication.getAppContext(), msg, Toast.LENGTH_LONG);
    }
}
