package com.dorbevik.linksoft.view;

import com.alipay.sdk.app.PayTask;
import com.dorbevik.linksoft.R;
import com.dorbevik.linksoft.db.SettingParameter;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helper: a user becomes VIP the only way the app allows, a paid answer of the billing
 * stand-in on the VIP screen. Outside calls go to a closed local port.
 */
class VipRule {

    static void payForVip() {
        PayTask.setTestResultStatus("9000");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
        ActivityController<VipActivity> controller = Robolectric.buildActivity(VipActivity.class).setup();
        try {
            // payWay is static and outlives activities, so it is reset here in case an earlier
            // test changed it.
            VipActivity.payWay = 0;
            controller.get().findViewById(R.id.open_vip).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
            // The paid result is handled off the main thread, so the stored VIP flag is polled.
            Waits.until(() -> new SettingParameter().getIsVip());
        } finally {
            controller.pause().stop().destroy();
            PayTask.setTestResultStatus(null);
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
