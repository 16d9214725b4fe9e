/*
 * Holds the app's fixed keywords and service address as static constants.
 */
package com.dorbevik.linksoft.util;

public class Config {

    /** Hot keywords of the search page's tag clouds. */
    public static final String[] CLOUD_TAG = {"流浪地球", "哪吒", "西游记", "长津湖", "三体", "庆余年",
            "甄嬛传", "琅琊榜", "唐探", "熊出没", "海贼王", "火影忍者"};

    /** The service that stores each paid order (HttpUtil.savePayData). */
    public static final String PAY_RECORD_URL = "http://api.97admin.com/api/save_pay";
}
