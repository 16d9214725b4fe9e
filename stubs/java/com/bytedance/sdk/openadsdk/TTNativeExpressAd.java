/*
 * Stand-in in stubs/ for the ad SDK (com.bytedance.sdk.openadsdk), which is not served here. Ads
 * are not rebuilt: this plain stand-in, written from the app's calls, only lets them run.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TTNativeExpressAd {

    private final TextView view;

    TTNativeExpressAd(Context context, String codeId) {
        view = new TextView(context);
        view.setText("广告 " + codeId);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(255, 143, 0));
        view.setPadding(8, 24, 8, 24);
    }

    /**
     * A fixed orange TextView here; the SDK returns the rendered ad's view.
     */
    public View getExpressAdView() {
        return view;
    }
}
