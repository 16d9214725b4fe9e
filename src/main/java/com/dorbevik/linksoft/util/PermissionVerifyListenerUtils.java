package com.dorbevik.linksoft.util;

import android.content.Context;

public class PermissionVerifyListenerUtils extends ListenerUtils<PermissionVerifyListenerUtils.PermissionVerifyListener> {

    private static PermissionVerifyListenerUtils instance;

    public static synchronized PermissionVerifyListenerUtils getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionVerifyListenerUtils();
        }
        return instance;
    }

    public void addVerifySuccess() {
        for (PermissionVerifyListener listener : copy()) {
            listener.onVerfiyPermissionSuccess();
        }
    }

    public void addVerifyFail(Context context) {
        for (PermissionVerifyListener listener : copy()) {
            listener.onVerfiyPermissionFail(context);
        }
    }

    public interface PermissionVerifyListener {
        void onVerfiyPermissionSuccess();

        void onVerfiyPermissionFail(Context context);
    }
}
