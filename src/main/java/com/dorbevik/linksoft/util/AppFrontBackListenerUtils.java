/*
 * Tracks whether the app is in front by counting activities between onActivityStarted and
 * onActivityStopped, and tells listeners from the ListenerUtils base when that state flips. It is
 * a lazily created singleton that MyApplication registers for every activity.
 */
package com.dorbevik.linksoft.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Counts the started activities: the app goes to the background when the count drops to 0 and
 * comes back to the front when it rises from 0 again.
 */
public class AppFrontBackListenerUtils extends ListenerUtils<AppFrontBackListenerUtils.AppFrontBackListener>
        implements Application.ActivityLifecycleCallbacks {

    /**
     * Created lazily and shared; the context argument of getInstance is not used.
     */
    private static AppFrontBackListenerUtils instance;
    private int startedCount = 0;
    /**
     * Starts false, so the first activity start at launch does not fire onFront.
     */
    private boolean inBackground = false;

    public static synchronized AppFrontBackListenerUtils getInstance(Context context) {
        if (instance == null) {
            instance = new AppFrontBackListenerUtils();
        }
        return instance;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        // Moving from activity A to B starts B (count 2) before stopping A (count 1), so no
        // callback fires. Only a return from 0 after a background notifies.
        if (startedCount == 1 && inBackground) {
            inBackground = false;
            // Each listener returned by copy() is notified in turn.
            for (AppFrontBackListener listener : copy()) {
                listener.onFront();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        // The count reaches 0 only when the last started activity stops, such as after Home is
        // pressed.
        if (startedCount == 0) {
            inBackground = true;
            for (AppFrontBackListener listener : copy()) {
                listener.onBack();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public interface AppFrontBackListener {
        void onFront();

        void onBack();
    }
}
