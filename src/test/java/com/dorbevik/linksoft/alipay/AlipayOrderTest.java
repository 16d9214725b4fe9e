/*
 * Checks the Alipay order helpers and two date utilities. PayResult reads fields from an answer
 * map, OrderInfoUtil2_0 builds, sorts, encodes and signs order parameters, and TimeUtil.compare is
 * checked against Utility.getLastDate. It runs under Robolectric because buildOrderParamMap takes
 * an application context.
 */
package com.dorbevik.linksoft.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorbevik.linksoft.util.TimeUtil;
import com.dorbevik.linksoft.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AlipayOrderTest {

    @Test
    public void payResultReadsTheAnswerMap() {
        Map<String, String> raw = new HashMap<>();
        raw.put("resultStatus", "9000");
        raw.put("result", "order");
        raw.put("memo", "ok");
        PayResult result = new PayResult(raw);
        assertEquals("9000", result.getResultStatus());
        assertEquals("order", result.getResult());
        assertEquals("ok", result.getMemo());
        // Missing keys and a null map both give null rather than throwing.
        assertNull(new PayResult(new HashMap<String, String>()).getResultStatus());
        assertNull(new PayResult(null).getResultStatus());
    }

    @Test
    public void orderParamsCarryAppIdAndPriceAreSortedEncodedAndSignedWithoutAKey() {
        Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(
                RuntimeEnvironment.getApplication(), AliPayUtils.PAY_APP_ID_LANDENG, true, AliPayUtils.VIP_HIGH_PRICE);
        // PAY_APP_ID_LANDENG selects the app id checked here, and VIP_HIGH_PRICE must appear as
        // the string 29.92 inside the biz_content JSON.
        assertEquals("YOUR_ALIPAY_APP_ID_2", params.get("app_id"));
        assertTrue(params.get("biz_content"), params.get("biz_content").contains("\"total_amount\":\"29.92\""));
        assertEquals("RSA2", params.get("sign_type"));

        // A LinkedHashMap keeps this out-of-order insertion, so the expected string proves that
        // buildOrderParam sorts the keys itself: app_id, biz_content, version.
        Map<String, String> unsorted = new LinkedHashMap<>();
        unsorted.put("version", "1.0");
        unsorted.put("biz_content", "{\"a\":\"b c&d\"}");
        unsorted.put("app_id", "id");
        // Values are form-encoded: a space becomes +, & becomes %26, and braces, quotes and colons
        // become %7B, %22 and %3A. The keys and the = and & separators stay raw.
        assertEquals("app_id=id&biz_content=%7B%22a%22%3A%22b+c%26d%22%7D&version=1.0",
                OrderInfoUtil2_0.buildOrderParam(unsorted));
        String order = OrderInfoUtil2_0.buildOrderParam(params);
        assertTrue(order, order.startsWith("app_id=YOUR_ALIPAY_APP_ID_2&biz_content=%7B"));
        assertTrue(order, order.endsWith("&version=1.0"));

        // getSign still returns the "sign=" prefix, with nothing after it.
        assertEquals("sign=", OrderInfoUtil2_0.getSign(params, AliPayUtils.RSA2_PRIVATE_LANDENG, true));
    }

    @Test
    public void lastDateIsLaterThanNowAndAPastOneIsNot() {
        // compare(a, b) is read here as true when b is later than a, which is why a date one step
        // ahead passes and one step back fails.
        String now = TimeUtil.getCurrentDate();
        assertTrue(TimeUtil.compare(now, Utility.getLastDate(1)));
        assertTrue(TimeUtil.compare(now, Utility.getLastDate(12)));
        assertFalse(TimeUtil.compare(now, Utility.getLastDate(-1)));
        // The year of getLastDate(12) is exactly one more than the current year, for example 2028
        // when now is in 2027, so an argument of 12 moves the date a year ahead.
        assertEquals(now.substring(0, 4), String.valueOf(Integer.parseInt(Utility.getLastDate(12).substring(0, 4)) - 1));
    }

    @Test
    public void compareReadsTheTwelveOClockHourAsNoon() {
        // 12:10 must be read as just past noon, which makes 05:00 earlier and compare false. If
        // the 12 were read as 0, the time would be 00:10 and compare would be true.
        assertFalse(TimeUtil.compare("2027-01-01 12:10:00", "2027-01-01 05:00:00"));
    }
}
