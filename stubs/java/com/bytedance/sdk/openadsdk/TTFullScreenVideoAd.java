/*
 * Stand-in in stubs/ for the ad SDK (com.bytedance.sdk.openadsdk), which is not served here. Ads
 * are not rebuilt: this plain stand-in, written from the app's calls, only lets them run.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.AlertDialog;

public class TTFullScreenVideoAd {

    private final String codeId;

    TTFullScreenVideoAd(String codeId) {
        this.codeId = codeId;
    }

    /**
     * Shows a plain AlertDialog here instead of playing a video.
     */
    public void showFullScreenVideoAd(Activity activity) {
        new AlertDialog.Builder(activity).setTitle("全屏视频广告").setMessage("广告 " + codeId)
                .setPositiveButton("关闭", null).show();
    }
}
