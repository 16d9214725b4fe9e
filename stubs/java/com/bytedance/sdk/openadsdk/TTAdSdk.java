/*
 * Stand-in in stubs/ for the ad SDK (com.bytedance.sdk.openadsdk), which is not served here. Ads
 * are not rebuilt: this plain stand-in, written from the app's calls, only lets them run.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {

    private static TTAdManager adManager;
    private static boolean ready;

    /**
     * The config is ignored here; start succeeds whenever init ran and calls back at once.
     */
    public static void init(Context context, TTAdConfig config) {
        adManager = new TTAdManager();
    }

    public static void start(Callback callback) {
        ready = adManager != null;
        if (ready) {
            callback.success();
        } else {
            callback.fail(-1, "not initialised");
        }
    }

    public static boolean isSdkReady() {
        return ready;
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }

    public static void updateAdConfig(TTAdConfig config) {
    }

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }
}
