/*
 * Shows a web page in a WebView with pull-to-refresh and a progress bar, chosen from the "url" and
 * "title" intent extras. initView sets up the WebView and then picks the URL. When the
 * is_change_local tag is on and a title was passed, a bundled asset page is always loaded.
 * Otherwise, being offline with a title swaps in an asset page, and in every other case the passed
 * url is loaded. chromeClient keeps the refresh spinner and progress bar in step with loading,
 * WebClient keeps link navigation inside the view, and onBackPressed walks the page history before
 * closing.
 */
package com.dorbevik.linksoft.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorbevik.linksoft.MyApplication;
import com.dorbevik.linksoft.R;
import com.dorbevik.linksoft.util.ADFilterTool;
import com.dorbevik.linksoft.util.Utility;

import java.lang.reflect.InvocationTargetException;

public class WebActivity extends BasicActivity {

    private SwipeRefreshLayout swipeLayout;
    private ProgressBar pb;
    public WebView browser;
    /**
     * This default is always replaced in initView by the "url" extra, before any load.
     */
    private String strUrl = "file:///android_asset/yszc.html";
    private String titleString = null;
    private String webTitle = "";

    private final String webUrl = "https://cpu.baidu.com/1081/YOUR_APP_ID?query=电影,电视剧";
    private final String demo = "http://soft.imtt.qq.com/browser/tes/feedback.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("影视资讯");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initView();
    }

    private void initView() {

        pb = findViewById(R.id.pbBar);
        browser = findViewById(R.id.webview);
        browser.setDownloadListener(new MyWebViewDownLoadListener());
        swipeLayout = findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the current page; the spinner is turned off by onProgressChanged once
                // progress reaches 100.
                browser.loadUrl(browser.getUrl());
            }
        });
        swipeLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);

        WebSettings webSettings = browser.getSettings();
        webSettings.setSupportZoom(false); // 关闭缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        if(Build.VERSION.SDK_INT >= 21){
            // The mixed-content setting exists only from API 21, hence the version check.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        browser.setWebChromeClient(new chromeClient());
        browser.setWebViewClient(new WebClient());
        strUrl = getIntent().getStringExtra("url");
        titleString = getIntent().getStringExtra("title");

        // In this mode the network is never consulted. Titles containing the privacy-policy phrase
        // get yszc.html and every other title gets duty.html. The return skips the general load
        // below.
        if (ADFilterTool.isTagEnable(MyApplication.getAppContext(), "is_change_local") && null != titleString) {

            getSupportActionBar().setTitle(titleString);
            if (titleString.contains("隐私政策")) {
                strUrl = "file:///android_asset/yszc.html";
            } else {
                strUrl = "file:///android_asset/duty.html";
            }
            browser.loadUrl(strUrl);
            return;
        }

        if (titleString != null) {
            //浏览器标题
            getSupportActionBar().setTitle(titleString);
            // Offline fallback: privacy-policy titles and unmatched titles get yszc.html, and
            // titles containing "协议" get duty.html. Online, the passed url stays unchanged.
            if (!Utility.checkNetwork(this)) {
                if (titleString.contains("隐私政策")) {
                    strUrl = "file:///android_asset/yszc.html";
                } else if (titleString.contains("协议")) {
                    strUrl = "file:///android_asset/duty.html";
                } else {
                    strUrl = "file:///android_asset/yszc.html";
                }
            }
        }

        browser.loadUrl(strUrl);
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // WebView.onResume is looked up by name, so if the method is not found the failure is
            // only logged and the activity still resumes.
            browser.getClass().getMethod("onResume").invoke(browser, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Same pattern as onResume; this pauses the WebView along with the activity.
            browser.getClass().getMethod("onPause").invoke(browser, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's history, and closes the activity only when there
        // is no earlier page.
        if (browser.canGoBack()) {
            browser.goBack();
            return;
        }
        super.onBackPressed();
    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Downloads are not handled in the app; the URL is handed to whatever app answers
            // ACTION_VIEW for it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    class WebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps clicked links in this WebView instead
            // of opening an external browser.
            view.loadUrl(url);
            return true;
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }
    }

    class chromeClient extends WebChromeClient {
        private Animation animation;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // At 100 the spinner and bar are hidden. Below 100 both are shown, the bar gets the
            // new value, and the animation is reloaded and restarted on each progress update.
            if (newProgress == 100) {
                swipeLayout.setRefreshing(false);
                pb.setVisibility(View.GONE);
            } else {
                if (!swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(true);
                }
                if (pb.getVisibility() == View.GONE)
                    pb.setVisibility(View.VISIBLE);

                pb.setProgress(newProgress);
                animation = AnimationUtils.loadAnimation(WebActivity.this, R.anim.web_animation);
                pb.startAnimation(animation);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The page title is always recorded in webTitle, but it reaches the action bar only
            // when no title was passed in the intent.
            webTitle = title;
            //已有传入标题时不覆盖
            if (null != title && titleString == null) {
                getSupportActionBar().setTitle(title);
            }
        }
    }
}
