/*
 * Stand-in in stubs/ for the ad SDK (com.bytedance.sdk.openadsdk), which is not served here. Ads
 * are not rebuilt: this plain stand-in, written from the app's calls, only lets them run.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.Collections;

/**
 * Every load succeeds at once with a plain placeholder ad.
 */
public class TTAdNative {

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    /**
     * Calls the listener before returning, with one placeholder ad; the SDK fetches ads over the
     * network and may call onError.
     */
    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        listener.onNativeExpressAdLoad(Collections.singletonList(new TTNativeExpressAd(context, adSlot.getCodeId())));
    }

    public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
        listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd(adSlot.getCodeId()));
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(java.util.List<TTNativeExpressAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);
    }
}
