/*
 * Stand-in in stubs/ for the ad SDK (com.bytedance.sdk.openadsdk), which is not served here. Ads
 * are not rebuilt: this plain stand-in, written from the app's calls, only lets them run.
 */
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    private String codeId;
    private int orientation;

    public String getCodeId() {
        return codeId;
    }

    public static class Builder {

        private final AdSlot adSlot = new AdSlot();

        public Builder setCodeId(String codeId) {
            adSlot.codeId = codeId;
            return this;
        }

        public Builder setOrientation(int orientation) {
            adSlot.orientation = orientation;
            return this;
        }

        public AdSlot build() {
            return adSlot;
        }
    }
}
