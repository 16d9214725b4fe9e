/*
 * Drives the VIP purchase screen under Robolectric against a local HTTP server that setUp makes
 * the JVM's HTTP proxy. Every plain-HTTP request the app sends lands on that server: bodies sent
 * to /api/save_pay are recorded in payRecords, and every request gets the same fixed answer. Each
 * test reaches VipActivity through open(), then taps with click and agree, which run the main
 * looper after each tap. Results produced off the main thread are awaited with Waits.until.
 * PayTask.setTestResultStatus decides whether payV2 reports a paid order, and tearDown resets it
 * and the static payWay so tests don't affect each other.
 */
package com.dorbevik.linksoft.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dorbevik.linksoft.R;
import com.dorbevik.linksoft.db.SettingParameter;
import com.dorbevik.linksoft.util.Utility;
import com.dorbevik.linksoft.widget.DutyDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** VipActivity opened from MainActivity's menu, paying through the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

    /**
     * The server's handler thread adds to this list while the test thread reads it, hence a
     * thread-safe list; each entry is the method, a space, then the body, e.g. "POST
     * kind=401&price=29.92&...".
     */
    private final List<String> payRecords = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private ActivityController<MainActivity> main;
    private ActivityController<VipActivity> vip;

    @Before
    public void setUp() throws Exception {
        // payWay is static on VipActivity and outlives each activity, so it is reset before every
        // test as well as in tearDown.
        VipActivity.payWay = 0;
        // Port 0 lets the system pick a free port; the chosen port is read back from getAddress
        // when the proxy property is set below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One handler for every path: only save_pay requests are recorded, but all requests get
        // the same 200 answer, so other calls the app makes through the proxy also get a response.
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/api/save_pay")) {
                payRecords.add(exchange.getRequestMethod() + " " + read(exchange.getRequestBody()));
            }
            byte[] bytes = "var returnCitySN = {\"cip\": \"127.0.0.1\"};".getBytes(StandardCharsets.UTF_8);
            // The content length is the UTF-8 byte count, which equals the character count here
            // only because the text is ASCII.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // The JVM's default proxy selection reads these properties for http: URLs only, so
        // plain-HTTP requests reach this server whatever host they name; https: requests do not
        // use them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void tearDown() {
        PayTask.setTestResultStatus(null);
        VipActivity.payWay = 0;
        // vip and main are assigned only in open(), so these calls assume the test opened the
        // screen; every test here does.
        vip.pause().stop().destroy();
        main.pause().stop().destroy();
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void newUserAgreesAndUnpaidAlipayChangesNothing() {
        open();
        assertEquals("点击开通赞助用户,享更多优质服务", userName());
        click(R.id.high_vip);
        agree();
        // The unpaid answer is handled off the main thread, so the toast is polled rather than
        // checked right after agree().
        Waits.until(() -> "取消支付".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new SettingParameter().getIsVip());
        assertEquals("", new SettingParameter().getExpiredate());
        assertEquals("点击开通赞助用户,享更多优质服务", userName());
        // No save_pay request is sent when the payment is not confirmed.
        assertTrue(payRecords.isEmpty());
    }

    @Test
    public void paidAlipayGivesTwelveMonthsForHighVipAndOneForOpenVip() {
        // From now on every payV2 answer carries resultStatus 9000, which the app here treats as
        // paid.
        PayTask.setTestResultStatus("9000");
        open();
        click(R.id.high_vip);
        agree();
        Waits.until(() -> "开通成功,谢谢赞助".equals(ShadowToast.getTextOfLatestToast()));
        // Only the first 10 characters are compared, so the seconds between the app's write and
        // this call don't matter, unless the day changes in between.
        String year = Utility.getLastDate(12).substring(0, 10);
        assertTrue(new SettingParameter().getIsVip());
        assertTrue(new SettingParameter().getExpiredate().startsWith(year));
        assertEquals("欢迎尊敬的赞助用户 " + year, userName());
        // The paid order is reported exactly once.
        assertEquals(1, payRecords.size());
        // The assertion message is the whole recorded request, so a failure shows the body that
        // was actually sent.
        assertTrue(payRecords.get(0), payRecords.get(0).startsWith("POST kind=401&price=29.92&"));

        // Without this reset, the first purchase's identical toast would end the wait below at
        // once.
        ShadowToast.reset();
        click(R.id.open_vip); // the agreement is remembered: no dialog this time
        Waits.until(() -> "开通成功,谢谢赞助".equals(ShadowToast.getTextOfLatestToast()));
        // The expiry is expected to start at getLastDate(1), so a second purchase counts from now
        // and is not added to the year already bought.
        String month = Utility.getLastDate(1).substring(0, 10);
        assertTrue(new SettingParameter().getExpiredate().startsWith(month));
        assertEquals("欢迎尊敬的赞助用户 " + month, userName());
        assertTrue(payRecords.get(1), payRecords.get(1).contains("&price=9.92&"));
    }

    @Test
    public void expiredDateAsksForRenewal() {
        // Both values are stored before the activity is created, so the screen reads an expiry
        // already in the past when it starts.
        new SettingParameter().setIsVip(true);
        new SettingParameter().setExpiredate("2020-01-31 10:00:00");
        open();
        assertEquals("您的赞助已经到期，点击续费2020-01-31", userName());
        // An expired user is offered high_vip again.
        assertEquals(View.VISIBLE, vip.get().findViewById(R.id.high_vip).getVisibility());
    }

    @Test
    public void weChatReportsUnpaid() {
        open();
        // is_show_wxpay is off in R.array.enabledTags, so the row is hidden; a click still selects it.
        assertEquals(View.GONE, vip.get().findViewById(R.id.ll_pay_weichat).getVisibility());
        click(R.id.ll_pay_weichat);
        assertEquals(View.VISIBLE, vip.get().findViewById(R.id.iv_buy_weichat_select).getVisibility());
        PayTask.setTestResultStatus("9000"); // Alipay would pay; WeChat must not be affected
        click(R.id.open_vip);
        agree();
        // The WeChat path ends with the same cancel toast and no save_pay record, even though
        // payV2 would now answer paid.
        Waits.until(() -> "取消支付".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new SettingParameter().getIsVip());
        assertTrue(payRecords.isEmpty());
    }

    /**
     * Builds VipActivity from the exact intent MainActivity started for a result, so any extras it
     * adds are present; the test fails if the menu click is not handled.
     */
    private void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(shadowOf(main.get()).clickMenuItem(R.id.menu_vip));
        vip = Robolectric.buildActivity(VipActivity.class,
                shadowOf(main.get()).getNextStartedActivityForResult().intent).setup();
    }

    /**
     * performClick runs the click listener at once, but work it posts to the main looper runs only
     * on idleMainLooper; work on other threads still needs Waits.until.
     */
    private void click(int id) {
        vip.get().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Fails unless the latest dialog is a showing DutyDialog. After the agreement has been
     * accepted once, the screen opens no such dialog, so tests must not call this on a second tap.
     */
    private void agree() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DutyDialog && dialog.isShowing());
        dialog.findViewById(R.id.btn_yes).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    private String userName() {
        return ((TextView) vip.get().findViewById(R.id.user_name)).getText().toString();
    }

    /**
     * Copies the request body in 1 KB chunks until read stops returning bytes, then decodes it as
     * UTF-8.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
