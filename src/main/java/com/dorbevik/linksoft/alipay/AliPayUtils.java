/*
 * Builds a signed payment order and runs the SDK payment off the main thread, returning the result
 * through a caller-supplied Handler. pay() picks an app ID and a private key by checking channel
 * tags. It derives the signing mode from the key, builds and signs the order parameters, and then
 * starts a worker thread that calls PayTask.payV2.
 */
package com.dorbevik.linksoft.alipay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.dorbevik.linksoft.MyApplication;
import com.dorbevik.linksoft.util.ADFilterTool;

import java.util.Map;

public class AliPayUtils {

    public static final String RSA_PRIVATE = "" ;

    public static final double VIP_PRICE = 9.92;
    public static final double VIP_HIGH_PRICE = 29.92;

    /**
     * Set as msg.what so the receiving Handler can tell a payment result apart from its other
     * messages.
     */
    public static final int SDK_PAY_FLAG = 1;

    public static final String PAY_APP_ID_JIANXIA = "YOUR_ALIPAY_APP_ID_1" ;
    public static final String PAY_APP_ID_QIMENG = "YOUR_ALIPAY_APP_ID_1";
    public static final String PAY_APP_ID_LANDENG = "YOUR_ALIPAY_APP_ID_2";

    // 商户私钥
    public static final String RSA2_PRIVATE_JIANXIA = "YOUR_RSA2_PRIVATE_KEY" ;

    public static final String RSA2_PRIVATE_QIMENG = "YOUR_RSA2_PRIVATE_KEY" ;
    public static final String RSA2_PRIVATE_LANDENG = "YOUR_RSA2_PRIVATE_KEY" ;



    public Activity activity;


    public AliPayUtils(Activity activity){
        this.activity = activity;

    }

    public void pay(final Activity context,final double price, final Handler mHandler){

        // Any non-empty key selects RSA2. The same flag goes to both the param builder and the
        // signer, so the declared sign type matches the signature.
        final boolean rsa2 = (getRSA2Private().length() > 0);
        Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(context,getPayAppID(),rsa2,price);
        String orderParam = OrderInfoUtil2_0.buildOrderParam(params);

        String privateKey = getRSA2Private();
        String sign = OrderInfoUtil2_0.getSign(params, privateKey, rsa2);
        // The signature is appended last, after the encoded parameters from the same map it was
        // computed over.
        final String orderInfo = orderParam + "&" + sign;

        // 支付调用需在子线程中执行，结果通过 mHandler 回传
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(context);
                // payV2 blocks until the payment flow ends, which is why it runs on this worker
                // thread and not the UI thread.
                Map<String, String> result = alipay.payV2(orderInfo,true);
                Log.i("msp", result.toString());
                Bundle bundle = new Bundle();
                // The price travels as text through string concatenation, so 29.92 becomes
                // "29.92".
                bundle.putString("price","" + price);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        };

        // Each call starts a new, untracked thread; nothing stops two payments from running at
        // once.
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }


    // 按渠道标记选择支付宝应用 ID
    private String getPayAppID(){
        // Tags are checked in a fixed order, so the first enabled tag wins if several are set.
        if(ADFilterTool.isTagEnable(MyApplication.getInstance().getAppContext(),"is_change_jianxia")){
            return "YOUR_ALIPAY_APP_ID_1" ;
        }
        if(ADFilterTool.isTagEnable(MyApplication.getInstance().getAppContext(),"is_mi_change_qimeng")){
            return PAY_APP_ID_QIMENG ;
        }
        if(ADFilterTool.isTagEnable(MyApplication.getInstance().getAppContext(),"is_change_landeng")){
            return PAY_APP_ID_LANDENG ;
        }

        return "YOUR_ALIPAY_APP_ID_1" ;
    }

    // 按渠道标记选择商户私钥
    private String getRSA2Private(){

        // Checks the same tags in the same order as getPayAppID, so each tag selects its matching
        // app ID and key.
        if(ADFilterTool.isTagEnable(MyApplication.getInstance().getAppContext(),"is_change_jianxia")){
            return RSA2_PRIVATE_JIANXIA;
        }
        if(ADFilterTool.isTagEnable(MyApplication.getInstance().getAppContext(),"is_mi_change_qimeng")){
            return RSA2_PRIVATE_QIMENG;
        }
        if(ADFilterTool.isTagEnable(MyApplication.getInstance().getAppContext(),"is_change_landeng")){
            return RSA2_PRIVATE_LANDENG;
        }

        return RSA2_PRIVATE_LANDENG;
    }

}
