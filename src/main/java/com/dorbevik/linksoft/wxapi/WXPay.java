/*
 * Builds a WeChat pay request for an order and turns WeChat's answer into one of three
 * PayListenerUtils broadcasts. The constructor creates the API handle and registers it with
 * APP_ID, so it must run before init. init fills a PayReq and sends it with this object as the
 * event handler, and onResp maps the response code to success, cancel or error.
 */
package com.dorbevik.linksoft.wxapi;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.UUID;

/**
 * Hands an order to WeChat pay and reports its answer through PayListenerUtils.
 */
public class WXPay implements IWXAPIEventHandler {

    public static final String APP_ID = "YOUR_WX_APP_ID";
    public static final String PARTNER_ID = "YOUR_WX_PARTNER_ID";

    private final Activity activity;
    private final IWXAPI api;

    public WXPay(Activity activity) {
        this.activity = activity;
        api = WXAPIFactory.createWXAPI(activity, APP_ID);
        api.registerApp(APP_ID);
    }

    /** price is in fen, e.g. "999" for 9.99. */
    public void init(String tradeNo, String body, String price) {
        PayReq req = new PayReq();
        req.appId = APP_ID;
        req.partnerId = PARTNER_ID;
        req.prepayId = tradeNo;
        req.packageValue = "Sign=WXPay";
        // The nonce is a random UUID with its dashes removed, which leaves 32 hex characters.
        req.nonceStr = UUID.randomUUID().toString().replace("-", "");
        // The timestamp is in whole seconds: for example, 1600000000123 ms becomes "1600000000".
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // Body and price travel together, joined by a colon, for example "VIP:999".
        req.extData = body + ":" + price;
        api.sendReq(req, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        PayListenerUtils utils = PayListenerUtils.getInstance(activity);
        // Any code other than OK or user-cancel counts as an error.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            utils.addSuccess();
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            utils.addCancel();
        } else {
            utils.addError();
        }
    }
}
