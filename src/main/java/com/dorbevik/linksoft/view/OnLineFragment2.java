/*
 * Plays a video from an address the user types. The button handler reads and trims the field,
 * swaps one fixed sample address for one of two fixed addresses, and passes the result through
 * gotoPlay to doPlay, which starts the MyJzvdStd player. A hidden WebView is set up with a client
 * that copies every navigated address into the input field and, after each page load, injects
 * script built by getClearAdDivJsByClassName to hide elements by class name. The HAS_SCORE flag in
 * the "config" preferences is read into hasScore in initData and set by gotoMarket once the store
 * opens. onPause releases both players.
 */
package com.dorbevik.linksoft.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.dorbevik.linksoft.CustomMedia.JZMediaExo;
import com.dorbevik.linksoft.CustomMedia.MyJzvdStd;
import com.dorbevik.linksoft.MyApplication;
import com.dorbevik.linksoft.R;
import com.dorbevik.linksoft.util.ADFilterTool;
import com.dorbevik.linksoft.widget.PayDialog;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

public class OnLineFragment2 extends BaseFragment {

    /**
     * Key in the private "config" preferences for the flag that is saved once the store page has
     * been opened.
     */
    public static final String HAS_SCORE = "has_score";


    public WebView webview;
    private EditText et_url;

    private String url;
    private String homeUrl;
    private  Button btn_play;
    private ViewGroup adGDTLayout;
    private ViewGroup container_bottom;
    private TextView tv_url_des;
     private Context context;

    /**
     * Set only when the fixed sample address is typed, and then to the typed text; otherwise it
     * stays empty.
     */
    private String videoName = "";

    /**
     * Cached copy of the HAS_SCORE preference; false when the key has never been written.
     */
    private boolean hasScore;
    private SharedPreferences.Editor editor;
    private SharedPreferences sp;

    public static OnLineFragment2 newInstance() {
        return new OnLineFragment2();
    }
    private MyJzvdStd jz_video;
    @Override
    protected int getLayoutId() {
        return R.layout.online;
    }

    @Override
    protected void initView(View mainView,Bundle savedInstanceState) {
        // The activity is cached because initData and the click handler use it for preferences and
        // toasts.
        context = getActivity();
        webview = mainView.findViewById(R.id.webview);
        btn_play = mainView.findViewById(R.id.btn_play);
        et_url = mainView.findViewById(R.id.et_url);
        adGDTLayout = mainView.findViewById(R.id.ad_layout);
        container_bottom = mainView.findViewById(R.id.container_bottom);
        player = mainView.findViewById(R.id.player_jc_video);
        // Both players start hidden; doPlay is where jz_video is made visible again.
        player.setVisibility(View.GONE);
        jz_video=mainView.findViewById(R.id.jz_video);
        jz_video.setVisibility(View.GONE);
        // Keeps the keyboard closed when the screen opens, even though et_url can take focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }


    @Override
    protected void initData() {
        // Needs the webview found in initView, so initView has to run first.
        initWebView();
        sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = sp.edit();
        hasScore = sp.getBoolean(HAS_SCORE, false);

        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so text of only spaces becomes empty and is caught by the isEmpty check
                // below.
                url = et_url.getText().toString().trim();
                // Exact match only: the typed sample address is replaced by one of two fixed
                // addresses, chosen by whether the is_yb_enable_tag tag is on, while videoName
                // keeps the typed text.
                if (url.equals("rtsp://184.72.239.149/vod/mp4://BigBuckBunny_175k.mov")) {
                    if (ADFilterTool.isTagEnable(MyApplication.getAppContext(), "is_yb_enable_tag")) {
                        url = "https://download.blender.org/peach/bigbuckbunny_movies/BigBuckBunny_640x360.m4v";
                    } else {
                        url = "http://media.example/BigBuckBunny_640x360.m4v";
                    }
                    videoName = "rtsp://184.72.239.149/vod/mp4://BigBuckBunny_175k.mov";
                }
                // An empty address shows a toast and plays nothing.
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(context, "请输入网址", Toast.LENGTH_LONG).show();
                } else if (!hasScore) {
                    gotoPlay(url);
                } else {
                    gotoPlay(url);
                }
            }
        });
    }

    private void initWebView() {
        WebSettings webSettings = webview.getSettings();

        webSettings.setJavaScriptEnabled(true);      //支持js
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        // This later call overrides the one above, so built-in zoom controls end up off.
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        // A wide viewport with overview mode lays the page out at its own width and then zooms out
        // to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setDomStorageEnabled(true);

        webview.setWebChromeClient(new WebChromeClient());

        // Bundled asset page handed to the client as its home address.
        homeUrl = "file:///android_asset/123.html";
        webview.setWebViewClient(new MyWebViewClient(getActivity(),homeUrl));

        // The web view is built and configured but kept off screen.
        webview.setVisibility(View.GONE);

    }


    /**
     * Starts at 1 and goes up on every doPlay call, including calls with an empty address.
     */
    int playCount = 1;
    private JCVideoPlayerStandard player;

    private void gotoPlay(String url) {
        if (!TextUtils.isEmpty(url)&&url.equals("http://media.example/BigBuckBunny_640x360.m4v")){
            doPlay(url);
        }else {
            doPlay(url);
        }
    }


    private void doPlay(String url) {
        playCount++;
        // An empty address shows a snackbar anchored to the ad layout instead of starting
        // playback.
        if (!TextUtils.isEmpty(url)) {
            // The source and the JZMediaExo media class are set before the view is shown and
            // startVideo is called, so playback begins with this address.
            jz_video.setUp(url,"");
            jz_video.setMediaInterface(JZMediaExo.class);
            jz_video.setVisibility(View.VISIBLE);
            jz_video.startVideo();
        }else{
            Snackbar.make(adGDTLayout, "无效解析链接", Snackbar.LENGTH_LONG).setAction("Action", null).show();

        }
    }


    /**
     * Page-load hooks for the hidden web view; homeurl stays null when the one-argument
     * constructor is used.
     */
    private class MyWebViewClient extends WebViewClient {

        private String homeurl;
        private Context context;
        public MyWebViewClient(Context context, String homeurl) {
            this.context = context;
            this.homeurl = homeurl;
        }

        public MyWebViewClient(Context context) {
            this.context = context;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Copies each address the page navigates to into the input field, so pressing play
            // afterwards plays that address; returning the base result lets the WebView load the
            // page itself.
            et_url.setText(url);
            Log.i("qing", "shouldOverrideUrlLoading..." + url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        /***
         * 当webview跳转新网页的时候回调用这个方法
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
        }

        /***
         * 跳转的当前webview加载结束后回调方法
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Three scripts run in order after each load: the first passes the page markup to
            // window.java_obj.getSource, the second defines hideAdByClassName, and the third calls
            // it, so the definition must come before the call.
            view.loadUrl("javascript:window.java_obj.getSource('<head>'+" +
                    "document.getElementsByTagName('html')[0].innerHTML+'</head>');");

            view.loadUrl(getClearAdDivJsByClassName(context));

            view.loadUrl("javascript:hideAdByClassName();");
        }


    }

    /**
     * Builds a javascript: URL that only defines hideAdByClassName. Each class name in the
     * adBlockClass array gets its own indexed variable, so names ["a","b"] produce adDiv0 and
     * adDiv1, and every matching element is set to display none. Finally, the function hides the
     * last section element when its first b element holds a fixed label.
     */
    public String getClearAdDivJsByClassName(Context context){
        String[] adBlockStrs = context.getResources().getStringArray(R.array.adBlockClass);

        String js="javascript:function hideAdByClassName() {";
        for (int i=0;i<adBlockStrs.length;i++){
            js+="var adDiv" +i+ "= document.getElementsByClassName('"+adBlockStrs[i]+"');";
            js+="if(adDiv"+i+" != null){";
            js+="var x; for (x = 0; x < adDiv"+i+".length; x++) {";
            js+="adDiv"+i+"[x].style.display='none';" + "}}";
        }
        js+="var sectionEms = document.getElementsByTagName(\"section\");";
        js+="if(sectionEms!=null){";
        js+="var sectionEm = sectionEms[sectionEms.length-1];";
        js+="if(sectionEm.getElementsByTagName(\"b\")[0].innerHTML==\"友情链接：\"){sectionEm.style.display='none';}}";
        js += "}";
        return js;
    }



    // 跳转到应用商店
    private void gotoMarket() {
        // If no app handles market: links, nothing opens and the flag is not saved.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return;
        }

        // Reached only when startActivity did not throw; commit writes synchronously, and the
        // value is then read back into hasScore.
        editor.putBoolean(HAS_SCORE, true);
        editor.commit();
        hasScore = sp.getBoolean(HAS_SCORE, false);
    }
    //弹出升级VIP的提示
    private void showVipDialog() {

        final PayDialog payDialog = PayDialog.createDialog(getActivity());
        payDialog.show();
        payDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only ok_hao_btn goes anywhere, to the store; the pay and other listed buttons
                // just close the dialog.
                switch (view.getId()) {
                    case R.id.ok_hao_btn:
                        payDialog.dismiss();
                        gotoMarket();
                        break;
                    case R.id.ok_pay_btn:
                        payDialog.dismiss();
                        break;
                    case R.id.ok_fuliapp_btn:
                        payDialog.dismiss();
                        break;
                    default:
                        break;
                }

            }
        });
    }
	

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the MyJzvdStd player and then the JCVideoPlayer instances, so playback stops
        // when the fragment leaves the foreground.
        if (jz_video!=null){
            jz_video.releaseAllVideos();
        }
        JCVideoPlayer.releaseAllVideos();
    }
}
