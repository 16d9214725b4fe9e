/*
 * Stand-in in stubs/ for the WeChat pay SDK (com.tencent.mm.opensdk). Billing is not rebuilt:
 * written from the app's calls, it never pays and answers every order as cancelled by the user.
 */
package com.tencent.mm.opensdk.openapi;

import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class IWXAPI {

    IWXAPI() {
    }

    public boolean registerApp(String appId) {
        return true;
    }

    /** Takes the order and answers it, on the main thread, as cancelled by the user. */
    public boolean sendReq(PayReq req, final IWXAPIEventHandler handler) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BaseResp resp = new BaseResp();
                resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                handler.onResp(resp);
            }
        });
        return true;
    }
}
