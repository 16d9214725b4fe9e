package com.dorbevik.linksoft.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.dorbevik.linksoft.R;
import com.dorbevik.linksoft.db.SettingParameter;
import com.dorbevik.linksoft.model.HtmlSenderCallback;
import com.dorbevik.linksoft.util.HttpUtil;
import com.dorbevik.linksoft.util.TTAdManagerHolder;
import com.dorbevik.linksoft.util.TagUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Base of the app's screens: onCreate calls initVars, initViews and loadDatas in that order; a
 * content view holding R.id.toolbar gets it as the action bar.
 */
public class BasicActivity extends AppCompatActivity {

    protected Toolbar toolbar;
    public BasicOkhttp basicOkhttp;
    /** Banner containers filled so far, so that the ad rule can be applied to them again. */
    protected final Set<ViewGroup> bannerContainers = Collections.newSetFromMap(new WeakHashMap<ViewGroup, Boolean>());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVars();
        initViews();
        loadDatas();
    }

    protected void initVars() {
        basicOkhttp = new BasicOkhttp();
    }

    protected void initViews() {
    }

    protected void loadDatas() {
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    public void cancelThis(Activity activity) {
        basicOkhttp.cancel(activity);
    }

    /**
     * Puts a banner ad into the container; a VIP user gets none and the container is hidden.
     */
    public void setTTBannerADView(final ViewGroup container) {
        if (container == null) {
            return;
        }
        bannerContainers.add(container);
        container.removeAllViews();
        if (new SettingParameter().getIsVip()) {
            container.setVisibility(View.GONE);
            return;
        }
        container.setVisibility(View.VISIBLE);
        AdSlot adSlot = new AdSlot.Builder().setCodeId(TTAdManagerHolder.getBannerID()).build();
        TTAdManagerHolder.get(this).createAdNative(this).loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                TagUtil.TagDebug("banner ad error " + code + " " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads != null && !ads.isEmpty()) {
                    container.removeAllViews();
                    container.addView(ads.get(0).getExpressAdView());
                }
            }
        });
    }

    /**
     * GETs a URL for a screen: the body goes to onSuccess, a failure or HTTP error to OnFailed.
     * Calls are tagged with the activity so that cancel drops them when it goes.
     */
    public static class BasicOkhttp {

        public void excuteConnect(final HtmlSenderCallback callback, String url, Activity activity) {
            Request request = new Request.Builder().url(url).tag(activity).build();
            HttpUtil.client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (!call.isCanceled()) {
                        callback.OnFailed();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        if (response.isSuccessful()) {
                            callback.onSuccess(response.body().string());
                        } else {
                            callback.OnFailed();
                        }
                    } finally {
                        response.close();
                    }
                }
            });
        }

        public void cancel(Activity activity) {
            for (Call call : HttpUtil.client.dispatcher().queuedCalls()) {
                if (call.request().tag() == activity) {
                    call.cancel();
                }
            }
            for (Call call : HttpUtil.client.dispatcher().runningCalls()) {
                if (call.request().tag() == activity) {
                    call.cancel();
                }
            }
        }
    }
}
