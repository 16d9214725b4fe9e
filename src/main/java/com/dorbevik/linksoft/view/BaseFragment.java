package com.dorbevik.linksoft.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.dorbevik.linksoft.db.SettingParameter;
import com.dorbevik.linksoft.util.TTAdManagerHolder;
import com.dorbevik.linksoft.util.TagUtil;

/**
 * Base of the app's pages: the layout of getLayoutId, then initView and initData once the view
 * is in its container; banner, full-screen ad and VIP calls for every page.
 */
public abstract class BaseFragment extends Fragment {

    public static final int REQUEST_VIP = 300;

    private TTFullScreenVideoAd fullScreenAd;
    private String fullAdCodeId;
    private int fullAdOrientation;

    protected abstract int getLayoutId();

    protected abstract void initView(View view, Bundle savedInstanceState);

    protected abstract void initData();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view, savedInstanceState);
        initData();
    }

    protected void refreshAd(ViewGroup container) {
        setTTBannerADView(container);
    }

    protected void setTTBannerADView(ViewGroup container) {
        ((BasicActivity) getActivity()).setTTBannerADView(container);
    }

    /**
     * Loads a full-screen video ad for showTTFullVideoAd; a VIP user gets none.
     */
    protected void loadFullAd(String codeId, int orientation) {
        fullAdCodeId = codeId;
        fullAdOrientation = orientation;
        if (new SettingParameter().getIsVip()) {
            return;
        }
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId).setOrientation(orientation).build();
        TTAdManagerHolder.get(getActivity()).createAdNative(getActivity()).loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                TagUtil.TagDebug("full screen ad error " + code + " " + message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                fullScreenAd = ad;
            }
        });
    }

    /**
     * Shows the loaded full-screen ad once; with reload a next one is loaded for a later call.
     */
    protected void showTTFullVideoAd(boolean reload) {
        if (fullScreenAd != null && !new SettingParameter().getIsVip()) {
            fullScreenAd.showFullScreenVideoAd(getActivity());
            fullScreenAd = null;
        }
        if (reload && fullAdCodeId != null) {
            loadFullAd(fullAdCodeId, fullAdOrientation);
        }
    }

    protected void goToVip() {
        startActivityForResult(new Intent(getActivity(), VipActivity.class), REQUEST_VIP);
    }
}
