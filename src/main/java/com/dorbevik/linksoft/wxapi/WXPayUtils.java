/*
 * Makes order numbers from the local time to the second, followed by the first 12 hex characters
 * of a random UUID. That gives 26 characters: 14 digits of the form yyyyMMddHHmmss, then 12 hex
 * characters.
 */
package com.dorbevik.linksoft.wxapi;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class WXPayUtils {

    /** The time and a random part, so that no two orders share a number. */
    public static String getOutTradeNo(Context context) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }
}
