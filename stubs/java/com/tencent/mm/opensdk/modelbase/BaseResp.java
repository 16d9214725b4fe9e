/*
 * Stand-in in stubs/ for the WeChat pay SDK (com.tencent.mm.opensdk). Billing is not rebuilt:
 * written from the app's calls, it never pays and answers every order as cancelled by the user.
 */
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {

    public int errCode;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }
}
