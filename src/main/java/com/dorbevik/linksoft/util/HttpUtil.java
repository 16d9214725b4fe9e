package com.dorbevik.linksoft.util;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtil {

    /** Message sent to the caller's handler once the pay record is stored. */
    public static final int SAVE_PAY_SUCCESS = 19;

    /** The one HTTP client of the app, shared with BasicActivity.basicOkhttp. */
    public static final OkHttpClient client = new OkHttpClient();

    /**
     * The device id an app may read (ANDROID_ID).
     */
    public static String getIMEI(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Sends one pay record to Config.PAY_RECORD_URL; on a stored record the handler gets
     * SAVE_PAY_SUCCESS.
     */
    public static void savePayData(Context context, int kind, String price, String address, String imei,
                                   double amount, final Handler handler) {
        FormBody body = new FormBody.Builder()
                .add("kind", String.valueOf(kind))
                .add("price", price)
                .add("address", address)
                .add("imei", imei == null ? "" : imei)
                .add("amount", String.valueOf(amount))
                .build();
        Request request = new Request.Builder().url(Config.PAY_RECORD_URL).post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                TagUtil.TagDebug("savePayData failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
                if (response.isSuccessful()) {
                    handler.sendEmptyMessage(SAVE_PAY_SUCCESS);
                }
            }
        });
    }
}
