/*
 * Lets the user type a video URL and play it in the MyJzvdStd player through the JZMediaExo
 * backend. initView binds the views and hides both players. initData sets up the hidden WebView,
 * reads has_score from the "config" preferences, wires the play button and loads the banner and
 * full-screen ads. The play button trims the input, swaps one sample address for a download
 * address chosen by the is_hide_lianjie tag, and plays the result through gotoPlay and doPlay. A
 * rating path opens the store page and records has_score, and pausing or stopping releases all
 * videos in both player libraries.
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
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.dorbevik.linksoft.CustomMedia.JZMediaExo;
import com.dorbevik.linksoft.CustomMedia.MyJzvdStd;
import com.dorbevik.linksoft.MyApplication;
import com.dorbevik.linksoft.R;
import com.dorbevik.linksoft.util.ADFilterTool;
import com.dorbevik.linksoft.util.TagUtil;
import com.dorbevik.linksoft.widget.PayDialog;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

public class OnLineFragment extends BaseFragment {


	public WebView webview;
	private EditText et_url;
	private Button btn_play;
	private String homeUrl;
	private String url;
	private ViewGroup container;
	private ViewGroup container_bottom;
	private String videoName = "";
	private Context context;
	/**
	 * Created in initData; gotoMarket writes HAS_SCORE through them, so initData must run before
	 * it.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private JCVideoPlayerStandard player;
	private MyJzvdStd jz_video;
	/**
	 * Cached HAS_SCORE value, loaded in initData and re-read after gotoMarket records it.
	 */
	private boolean hasScore;
	public static final String HAS_SCORE = "has_score";
	static OnLineFragment newInstance() {
		return new OnLineFragment();
	}
	/**
	 * Starts at 1 and is raised by every doPlay call, whether or not the URL is empty.
	 */
	int playCount=1;

	@Override
	protected void initView(View view, Bundle savedInstanceState) {
		context = getActivity();
		webview = view.findViewById(R.id.webview);
		btn_play = view.findViewById(R.id.btn_play);
		et_url = view.findViewById(R.id.et_url);
		container = view.findViewById(R.id.container);
		container_bottom = view.findViewById(R.id.container_bottom);
		player = view.findViewById(R.id.player_jc_video);
		jz_video = view.findViewById(R.id.jz_video);
		jz_video.setVisibility(View.GONE);
		player.setVisibility(View.GONE);
		// Keeps the soft keyboard hidden when the screen opens, even with et_url on it.
		getActivity().getWindow().setSoftInputMode(WindowManager
                .LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	protected void initData() {
		initWebView();
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		editor = sp.edit();
		// Defaults to false when the key was never written.
		hasScore = sp.getBoolean(HAS_SCORE, false);

		btn_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshAd(container);//刷新广告
				url = et_url.getText().toString().trim();
				// Only this exact input is rewritten; the is_hide_lianjie tag picks which download
				// address replaces it, and videoName keeps the typed text.
				if (url.equals("rtsp://184.72.239.149/vod/mp4://BigBuckBunny_175k.mov")) {
					MyApplication.getInstance();
					if (ADFilterTool.isTagEnable(MyApplication.getAppContext(), "is_hide_lianjie")) {
						url = "https://download.blender.org/peach/bigbuckbunny_movies/BigBuckBunny_640x360.m4v";
					} else {
						url = "http://video-mirror.example/BigBuckBunny_640x360.m4v";
					}
					videoName = "rtsp://184.72.239.149/vod/mp4://BigBuckBunny_175k.mov";
				}
				// Empty input only shows a toast, and both hasScore branches pass the URL to
				// gotoPlay.
				if (TextUtils.isEmpty(url)) {
					Toast.makeText(context, "请输入网址", Toast.LENGTH_LONG).show();
				} else {
					if (!hasScore) {
						gotoPlay(url);
					} else {
						gotoPlay(url);
					}
				}
			}
		});
		setTTBannerADView(container_bottom);
		loadFullAd("YOUR_AD_SLOT_ID", 1);

	}

	private void initWebView() {
		WebSettings wSet = webview.getSettings();
		wSet.setJavaScriptEnabled(true);//设置js
		wSet.setAllowFileAccess(false);
		wSet.setBuiltInZoomControls(true);
		wSet.setBuiltInZoomControls(false);
		wSet.setJavaScriptEnabled(true);//设置js
		wSet.setUseWideViewPort(true);
		wSet.setLoadWithOverviewMode(true);
		wSet.setDomStorageEnabled(true);//开启本地Dom存储

		webview.setWebChromeClient(new WebChromeClient());
		// homeUrl is a page under the app's assets, passed to MyWebViewClient; the WebView itself
		// starts hidden.
		homeUrl = "file:///android_asset/123.html";
		webview.setWebViewClient(new MyWebViewClient(getActivity(), homeUrl));
		webview.setVisibility(View.GONE);
	}

	private void gotoPlay(String playUrl) {
		// Every path ends in doPlay with the same URL.
		if (!TextUtils.isEmpty(playUrl) && playUrl.equals("http://video-mirror.example/BigBuckBunny_640x360.m4v")) {
				doPlay(playUrl);
		} else {
			doPlay(playUrl);
		}
	}

	/**
	 * 直接播放链接视频
	 *
	 * @param playUrl
	 */
	private void doPlay(String playUrl) {
		// The count rises before the emptiness check. A non-empty URL is set up with an empty
		// title and the JZMediaExo backend, shown and then started; an empty one only gets a
		// Snackbar on the container.
		playCount++;
		if (!TextUtils.isEmpty(playUrl)) {
			jz_video.setUp(playUrl, "");
			jz_video.setMediaInterface(JZMediaExo.class);
			jz_video.setVisibility(View.VISIBLE);
			jz_video.startVideo();
		} else {
			Snackbar.make(container, "无效解析链接", Snackbar.LENGTH_LONG)
					.setAction("Action", null).show();
		}
	}

	/**
	 * Builds the same hideAdByClassName function as the other fragment, plus a step that hides the
	 * last section element when the first b element inside it holds the label in the code. For a
	 * page with three sections, only the third is checked.
	 */
	public String getClearAdDivJsByClassName(Context context) {
		String[] adClasses = context.getResources().getStringArray(R.array.adBlockClass);
		String cleanJs = "javascript:function hideAdByClassName() {";
		for (int i = 0; i < adClasses.length; i++) {
			cleanJs += "var adDiv" + i + "= document.getElementsByClassName('" + adClasses[i] + "');" +
					"if(adDiv" + i + " != null){var x; for (x = 0; x < adDiv" + i + ".length; x++) {" +
					"adDiv" + i + "[x].style.display='none';}}";
		}
		String hideLinkSectionJs = "var sectionEms = document.getElementsByTagName(\"section\");" +
				"if(sectionEms!=null){var sectionEm = sectionEms[sectionEms.length-1];" +
				"if(sectionEm.getElementsByTagName(\"b\")[0].innerHTML==\"友情链接：\"){" +
				"sectionEm.style.display='none';}}";
		cleanJs = cleanJs + hideLinkSectionJs + "}";

		return cleanJs;
	}


	private void gotoMarket() {
		// If no app handles market links, the exception is logged and HAS_SCORE stays unset.
		// Otherwise the flag is written with commit, which returns only after the write, and
		// hasScore is re-read from it.
		Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			return;
		}
		editor.putBoolean(HAS_SCORE, true);
		editor.commit();
		hasScore = sp.getBoolean(HAS_SCORE, false);
	}

	private void showVipDialog() {
		// Each button dismisses the dialog before acting: one opens the store page, one shows the
		// full-screen video ad with false, and one goes to the VIP page.
		final PayDialog payDialog = PayDialog.createDialog(getActivity());
		payDialog.show();
		payDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
					case R.id.ok_hao_btn:
						payDialog.dismiss();
						gotoMarket();
						break;
					case R.id.ok_fuliapp_btn:
						payDialog.dismiss();
						showTTFullVideoAd(false);
						break;
					case R.id.ok_pay_btn:
						payDialog.dismiss();
						goToVip();
						break;
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The host is cast to MainActivity, so this fragment must sit in that activity or the cast
		// throws.
		super.onActivityResult(requestCode, resultCode, data);
		TagUtil.TagDebug("---online Fragment onActivityResult---");
		((MainActivity) getActivity()).isShowAD();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stop and pause both release through the static releaseAllVideos of each player library,
		// so leaving the screen ends playback.
		if (player != null) {
			JCVideoPlayer.releaseAllVideos();
		}
		MyJzvdStd.releaseAllVideos();
	}


	@Override
	public void onPause() {
		super.onPause();
		if (jz_video != null) {
			MyJzvdStd.releaseAllVideos();
		}
		JCVideoPlayer.releaseAllVideos();
	}




	@Override
	protected int getLayoutId() {
		return R.layout.online;
	}

	/**
	 * Each link the page navigates to is copied into et_url so the play button can use it, and the
	 * default handling then decides the navigation.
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
			et_url.setText(url);
			Log.i("OnLineWeb", "shouldOverrideUrlLoading..." + url);
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}


		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// The page is asked to pass its HTML to java_obj.getSource, then the ad-hiding
			// definition is loaded before the line below calls it.
			view.loadUrl("javascript:window.java_obj.getSource('<head>'+" +
					"document.getElementsByTagName('html')[0].innerHTML+'</head>');");
			view.loadUrl(getClearAdDivJsByClassName(context));

			view.loadUrl("javascript:hideAdByClassName();");
		}
	}


}
