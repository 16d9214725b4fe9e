/*
 * Reads and writes single keys of the shared "config" preferences file, the same file used by the
 * search history and the gesture password.
 */
package com.dorbevik.linksoft.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorbevik.linksoft.MyApplication;
import com.dorbevik.linksoft.util.TimeUtil;

/**
 * The app's settings in the "config" preferences: the cloud-play search prefixes and the
 * sponsorship (VIP) state with its expiry date.
 */
public class SettingParameter {

    /** Comma separated; UrlUtil.getYunBoUrl puts the first one in front of the keyword. */
    public static final String DEFAULT_YUN_BOS = "https://www.4ktt.cn/vod/search.html?wd=";

    private final SharedPreferences sp;

    public SettingParameter() {
        // Opened once per instance from the application context, so MyApplication.onCreate must
        // have run.
        sp = MyApplication.getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public String getYunBos() {
        // Returns the default until a "yun_bos" value has been stored.
        return sp.getString("yun_bos", DEFAULT_YUN_BOS);
    }

    /**
     * VIP only while the paid expiry date (see Utility.getLastDate) has not passed.
     */
    public boolean getIsVip() {
        // Both conditions must hold; when the flag is false, the date comparison is not evaluated.
        return sp.getBoolean("is_vip", false) && TimeUtil.compare(TimeUtil.getCurrentDate(), getExpiredate());
    }

    public void setIsVip(boolean isVip) {
        sp.edit().putBoolean("is_vip", isVip).commit();
    }

    public String getExpiredate() {
        // An empty string is returned when no expiry was ever saved.
        return sp.getString("expire_date", "");
    }

    public void setExpiredate(String expireDate) {
        sp.edit().putString("expire_date", expireDate).commit();
    }
}
