/*
 * Stand-in in stubs/ for the Alipay SDK's PayTask, which is not served here. Billing is not
 * rebuilt: like a user who leaves the cashier, it answers unpaid (resultStatus 6001). Only a
 * test's own call to setTestResultStatus can make it answer otherwise.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static final String CANCELLED = "6001";
    private static String testResultStatus;

    public PayTask(Activity activity) {
    }

    /** For tests only: the status of the next answers, or null for the unpaid answer. */
    public static void setTestResultStatus(String resultStatus) {
        testResultStatus = resultStatus;
    }

    /**
     * Answers at once from the test status; the Alipay SDK opens its cashier and waits for the
     * user.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String status = testResultStatus == null ? CANCELLED : testResultStatus;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", CANCELLED.equals(status) ? "" : orderInfo);
        result.put("memo", CANCELLED.equals(status) ? "用户中途取消" : "");
        return result;
    }
}
