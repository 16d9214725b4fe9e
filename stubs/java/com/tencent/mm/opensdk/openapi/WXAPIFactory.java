/*
 * Stand-in in stubs/ for the WeChat pay SDK (com.tencent.mm.opensdk). Billing is not rebuilt:
 * written from the app's calls, it never pays and answers every order as cancelled by the user.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI();
    }
}
