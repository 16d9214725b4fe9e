/*
 * Stand-in in stubs/ for the WeChat pay SDK (com.tencent.mm.opensdk). Billing is not rebuilt:
 * written from the app's calls, it never pays and answers every order as cancelled by the user.
 */
package com.tencent.mm.opensdk.modelpay;

public class PayReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
    public String extData;
}
