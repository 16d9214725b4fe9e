/*
 * Keeps one shared set of pay-result listeners and passes each outcome to all of them.
 * WXPay.onResp picks success, cancel or error and calls the matching add method, which runs the
 * same callback on every listener that copy() returns. The listener collection itself lives in the
 * parent ListenerUtils.
 */
package com.dorbevik.linksoft.wxapi;

import android.content.Context;

import com.dorbevik.linksoft.util.ListenerUtils;

/**
 * Hands a pay answer to every screen that listens for one.
 */
public class PayListenerUtils extends ListenerUtils<PayListenerUtils.PayResultListener> {

    private static PayListenerUtils instance;

    /**
     * Creates the single instance on first use. It is synchronized so that two first callers
     * cannot build two instances, each with its own listener set.
     */
    public static synchronized PayListenerUtils getInstance(Context context) {
        if (instance == null) {
            instance = new PayListenerUtils();
        }
        return instance;
    }

    public void addSuccess() {
        for (PayResultListener listener : copy()) {
            listener.onPaySuccess();
        }
    }

    public void addCancel() {
        for (PayResultListener listener : copy()) {
            listener.onPayCancel();
        }
    }

    public void addError() {
        for (PayResultListener listener : copy()) {
            listener.onPayError();
        }
    }

    public interface PayResultListener {
        void onPaySuccess();

        void onPayError();

        void onPayCancel();
    }
}
