/*
 * Prepares the order string and signature for the payment SDK's payV2. The caller builds the
 * parameter map with buildOrderParamMap, turns it into a URL-encoded query with buildOrderParam
 * and signs the same map with getSign. The two results are then joined by the caller. Both go
 * through join, which sorts keys so the signed text and the sent text list the parameters in the
 * same order.
 */
package com.dorbevik.linksoft.alipay;

import android.content.Context;
import android.util.Base64;

import com.dorbevik.linksoft.util.UrlUtil;
import com.dorbevik.linksoft.wxapi.WXPayUtils;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds and signs the order string that PayTask.payV2 takes.
 */
public class OrderInfoUtil2_0 {

    /**
     * price is written with Double.toString, so 9.9 gives "9.9" and 10 gives "10.0".
     */
    public static Map<String, String> buildOrderParamMap(Context context, String appId, boolean rsa2, double price) {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        // biz_content is built as a JSON string by concatenation, and each call takes a new out
        // trade number from WXPayUtils.
        params.put("biz_content", "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\","
                + "\"total_amount\":\"" + price + "\",\"subject\":\"赞助\",\"body\":\"赞助用户\","
                + "\"out_trade_no\":\"" + WXPayUtils.getOutTradeNo(context) + "\"}");
        params.put("charset", "utf-8");
        params.put("method", "alipay.trade.app.pay");
        params.put("sign_type", rsa2 ? "RSA2" : "RSA");
        // The time uses the device's default time zone and locale.
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        params.put("version", "1.0");
        return params;
    }

    /** key=value pairs in key order, values URL-encoded, joined with '&'. */
    public static String buildOrderParam(Map<String, String> map) {
        return join(map, true);
    }

    /**
     * "sign=" and the URL-encoded signature (SHA256withRSA for RSA2, else SHA1withRSA) of the
     * sorted, unencoded params with the PKCS#8 key; a key that can't be read gives an empty
     * signature.
     */
    public static String getSign(Map<String, String> map, String rsaKey, boolean rsa2) {
        // Stays empty if any step throws, so the result is then exactly "sign=".
        String sign = "";
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(rsaKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance(rsa2 ? "SHA256withRSA" : "SHA1withRSA");
            signature.initSign(key);
            // The signature covers the sorted raw values, while buildOrderParam sends the encoded
            // ones; both use the same key order.
            signature.update(join(map, false).getBytes("UTF-8"));
            sign = UrlUtil.getURLEncoderString(Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "sign=" + sign;
    }

    private static String join(Map<String, String> map, boolean encode) {
        List<String> keys = new ArrayList<>(map.keySet());
        // Keys are sorted ascending, so the map from buildOrderParamMap always joins as app_id,
        // biz_content, charset, method, sign_type, timestamp, version.
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            // '&' goes only between pairs: {b=2, a=1} joins as "a=1&b=2", and an empty map gives
            // "".
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = map.get(key);
            sb.append(key).append('=').append(encode ? UrlUtil.getURLEncoderString(value) : value);
        }
        return sb.toString();
    }
}
