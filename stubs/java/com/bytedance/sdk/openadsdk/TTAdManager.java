/*
 * Stand-in in stubs/ for the ad SDK (com.bytedance.sdk.openadsdk), which is not served here. Ads
 * are not rebuilt: this plain stand-in, written from the app's calls, only lets them run.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
