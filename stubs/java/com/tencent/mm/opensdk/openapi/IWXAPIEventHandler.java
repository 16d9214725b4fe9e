/*
 * Stand-in in stubs/ for the WeChat pay SDK (com.tencent.mm.opensdk). Billing is not rebuilt:
 * written from the app's calls, it never pays and answers every order as cancelled by the user.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onResp(BaseResp resp);
}
