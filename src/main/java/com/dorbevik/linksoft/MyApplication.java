/*
 * Sets up the process at launch: it stores a static instance for context lookups, starts the ad
 * SDK holder and registers the foreground/background tracker for every activity's lifecycle.
 */
package com.dorbevik.linksoft;

import android.app.Application;
import android.content.Context;

import com.dorbevik.linksoft.util.AppFrontBackListenerUtils;
import com.dorbevik.linksoft.util.TTAdManagerHolder;

public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        // Throws NullPointerException if called before onCreate has stored the instance.
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the SDK init calls run, so code reached from them can already use
        // getAppContext.
        instance = this;
        TTAdManagerHolder.init(this);
        TTAdManagerHolder.start(this);
        registerActivityLifecycleCallbacks(AppFrontBackListenerUtils.getInstance(this));
    }
}
