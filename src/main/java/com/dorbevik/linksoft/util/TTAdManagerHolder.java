/*
 * Holds the setup for the ad SDK in one static place. `get` or `init` runs `TTAdSdk.init` once,
 * and the `sInit` flag guards it. `start` needs that flag set, so `init` or `get` must be called
 * first. `getBannerID` and `getWelcomeID` pick a slot ID by the current hour through
 * `TimeUtil.isBannerADTime`. `updateData` pushes a one-entry JSON setting into the running SDK.
 */
package com.dorbevik.linksoft.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * can use this class to get instance of TTAdManager
 */
public class TTAdManagerHolder {
    private static final String TAG = "TTAdManagerHolder";
    /*
	* TTAdSdk.getAdManager(): 获取TTAdManager对象，该对象提供了获取广告的方法
    */

    private static final String appid = "5101306";
    public static final String TRUE_mBannerID = "946584217";
    public static final String TRUE_mWelcomeID = "888597771";
    public static final String mBannerID = "945438182";
    public static final String mWelcomeID = "887372674";
    public static final String mBannerID150 = "946107923";
    public static final String mFullVerticalCodeId = "946107935";
    public static final String mFullHorizontalCodeId = "946025300";
    public static final String mCPID = "945438183";

    /**
     * Set only after `TTAdSdk.init` returns. Every later `init`, `get` or `start` reads it to skip
     * a second init or to refuse starting.
     */
    private static boolean sInit;

    // 9点到17点之间使用 TRUE_ 广告位，其余时段使用默认广告位
    public static String getBannerID(){
		if (!TimeUtil.isBannerADTime()){
			return TRUE_mBannerID;
		}
        return mBannerID;
	}

	/**
	 * Uses the same hour rule as `getBannerID`, applied to the splash slot. Between 9 and 16
	 * o'clock `isBannerADTime` is false, so the `TRUE_` ID is returned.
	 */
	public static String getWelcomeID(){
		if (!TimeUtil.isBannerADTime()){
			return TRUE_mWelcomeID;
		}
        return mWelcomeID;
	}

	/**
	 * Initializes lazily, so callers can ask for the manager without calling `init` first.
	 */
	public static TTAdManager get(Context context) {
        if (!sInit) {
            init(context);
        }
        return TTAdSdk.getAdManager();
    }

    /**
     * Safe to call repeatedly; `doInit` does nothing once `sInit` is set.
     */
    public static void init(Context context){
        doInit(context);
    }

    //step1:接入网盟广告sdk的初始化操作
    private static void doInit(Context context) {
        if (!sInit) {
            TTAdSdk.init(context, buildConfig(context));
            // Set after the SDK call, so an exception thrown by `TTAdSdk.init` leaves the flag
            // false and a later call retries.
            sInit = true;
        }
    }

    public static void start(Context context){
        // Without init the SDK is not started; the user gets a long toast instead.
        if (!sInit) {
            Toast.makeText(context,"还没初始化SDK，请先进行初始化",Toast.LENGTH_LONG).show();
            return;
        }
        // The result arrives through the callback and is only logged; nothing here waits for it or
        // records readiness.
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                Log.i(TAG, "success: " + TTAdSdk.isSdkReady());
            }
            @Override
            public void fail(int code, String msg) {
                Log.i(TAG, "fail:  code = " + code + " msg = " + msg);
            }
        });
    }

    /**
     * Each device-data switch in the custom controller returns false: Wi-Fi state, phone state,
     * Android ID, location, OAID and programmatic recommendation. So the SDK is denied these.
     * `isLimitPersonalAds` keeps the superclass default.
     */
    private static TTAdConfig buildConfig(Context context) {
        return new TTAdConfig.Builder()
        .appId(appid)
        .useMediation(false)
        .customController(new TTCustomController() {
            @Override
            public boolean isCanUseWifiState() {
                return false;
            }

            @Override
            public boolean alist() {
                return false;
            }

            @Override
            public MediationPrivacyConfig getMediationPrivacyConfig() {
                return new MediationPrivacyConfig() {
                    @Override
                    public boolean isLimitPersonalAds() {
                        return super.isLimitPersonalAds();
                    }

                    @Override
                    public boolean isProgrammaticRecommend() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseOaid() {
                        return false;
                    }
                };
            }

            @Override
            public boolean isCanUsePhoneState() {
                return false;
            }

            @Override
            public boolean isCanUseAndroidId() {
                return false;
            }

            @Override
            public boolean isCanUseLocation() {
                return false;
            }
        })
        .appName("播放器")
        .titleBarTheme(1)
        .allowShowNotify(true)
        .debug(false)
        .directDownloadNetworkType(4, 3)
        .supportMultiProcess(true)
        .build();
    }

    /** 主动更新广告配置 */
    public static void updateData(String data) {
        // The update config carries only the `data` field, built by `getData`.
        TTAdSdk.updateAdConfig(new TTAdConfig.Builder()
                .data(getData(data))
                .build());
    }

    /**
     * Wraps the value as a JSON array with one name/value object. For example, "1" gives
     * `[{"name":"personal_ads_type","value":"1"}]`. If building it throws, an empty string is
     * returned.
     */
    private static String getData(String data) {
        String r = "";
        try {
            JSONArray ja = new JSONArray();
            JSONObject j = new JSONObject();
            j.put("name", "personal_ads_type");
            j.put("value", data);
            ja.put(j);

            r = ja.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }
}
