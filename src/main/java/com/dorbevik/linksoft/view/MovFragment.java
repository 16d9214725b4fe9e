/*
 * Shows a web page in an embedded WebView and adds ad filtering and a loading and error overlay.
 * The page is chosen by the integer type and keyword that newInstance puts in the argument Bundle.
 * initView binds the views and reads those arguments, and initData then configures the WebView,
 * installs the chrome and view clients, loads the URL built by getUrl, and wires the retry button
 * and the download prompt. MyWebViewClient keeps srtUrl on the page being loaded, replaces flagged
 * off-site requests with empty responses, and after each load injects scripts that hide elements
 * listed in string-array resources. MyWebChromeClient swaps the WebView for a page's full-screen
 * video view and back.
 */
package com.dorbevik.linksoft.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.dorbevik.linksoft.R;
import com.dorbevik.linksoft.db.SettingParameter;
import com.dorbevik.linksoft.util.ADFilterTool;
import com.dorbevik.linksoft.util.TagUtil;
import com.dorbevik.linksoft.util.UrlUtil;
import com.dorbevik.linksoft.util.Utility;

public class MovFragment extends BaseFragment {

	public WebView webview;

	private RelativeLayout error;
	private ViewGroup adGDTLayout;


	private LinearLayout tv_loading;
	private LinearLayout ll_control_error;
	private int type;
	private String keyword;
	/**
	 * Current page URL: set from getUrl in initData, then overwritten by onPageStarted and, for
	 * types other than 20, by shouldOverrideUrlLoading.
	 */
	private String srtUrl;

	private String cloud_jsj_url = "";
	/**
	 * Read by fullScreen to choose cloud_jsj_url over the current page.
	 */
	public boolean isHasCloud = false;
	private boolean isHasFullTag = false;
	/**
	 * Counts finished loads up to 2: the first onPageFinished raises it from 1 to 2, and it then
	 * stays at 2.
	 */
	private int loadCount = 1;

	/**
	 * Arguments go through a Bundle so they survive fragment re-creation; initView reads them back
	 * under the same keys.
	 */
	static MovFragment newInstance(int type, String keyword) {
		MovFragment fragment = new MovFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putString("keyword", keyword);
		fragment.setArguments(bundle);
		return fragment;
	}



	@Override
	protected void initView(View view, Bundle savedInstanceState) {
		webview = view.findViewById(R.id.webview);
		tv_loading = view.findViewById(R.id.tv_loading);
		adGDTLayout = view.findViewById(R.id.ad_layout);
		ll_control_error = view.findViewById(R.id.ll_control_error);
		error = view.findViewById(R.id.online_error_btn_retry);
		// Without arguments, type stays 0 and keyword null, so getUrl falls through to the default
		// base URL.
		if (getArguments() != null) {
			type = getArguments().getInt("type");
			keyword = getArguments().getString("keyword");
		}
	}

	@Override
	protected void initData() {
		if (type == 11) {
			Snackbar.make(webview, "本模块是内嵌浏览器，搜索结果均来自互联网", Snackbar.LENGTH_LONG)
					.setAction("Action", null).show();
		}

		// The error panel starts hidden; onPageFinished shows it again only when the network check
		// fails.
		ll_control_error.setVisibility(View.GONE);
		srtUrl = getUrl(type, keyword);
		WebSettings wSet = webview.getSettings();
		wSet.setJavaScriptEnabled(true);//设置js
		wSet.setAllowFileAccess(false);
		wSet.setBuiltInZoomControls(true);
		wSet.setBuiltInZoomControls(false);
		wSet.setJavaScriptEnabled(true);//设置js
		wSet.setUseWideViewPort(true);
		wSet.setLoadWithOverviewMode(true);
		wSet.setDomStorageEnabled(true);//开启本地Dom存储

		// Exposes InJavaScriptLocalObj to page scripts as window.java_obj; onPageFinished calls
		// its getSource with the page HTML.
		webview.addJavascriptInterface(new InJavaScriptLocalObj(), "java_obj");
		webview.setWebChromeClient(new MyWebChromeClient());
		webview.setWebViewClient(new MyWebViewClient(getActivity()));
		// Only the client set last stays installed; this one carries srtUrl as the home URL that
		// shouldInterceptRequest uses to tell main-site requests from others.
		webview.setWebViewClient(new MyWebViewClient(getActivity(), srtUrl));
		webview.loadUrl(srtUrl);

		// Retry hides the error panel, shows the loading view and reloads the current page;
		// onPageFinished then decides again from the network state.
		error.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_control_error.setVisibility(View.GONE);
				tv_loading.setVisibility(View.VISIBLE);
				webview.reload();
			}
		});

		// Any download the page starts gets a yes/no dialog; each button and cancelling only show
		// a toast, and nothing here fetches the URL.
		webview.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
										String mimetype, long contentLength) {
				new AlertDialog.Builder(getActivity())
						.setTitle("allow to download？")
						.setPositiveButton("yes", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								Toast.makeText(getActivity(),
										"fake message: i'll download...",
										Toast.LENGTH_SHORT).show();
							}
						})
						.setNegativeButton("no", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								Toast.makeText(getActivity(),
										"fake message: refuse download...",
										Toast.LENGTH_SHORT).show();
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(final DialogInterface dialog) {
								Toast.makeText(getActivity(),
										"fake message: refuse download...",
										Toast.LENGTH_SHORT).show();
							}
						}).show();
			}
		});
	}

	//配置导航切换
	private String getUrl(int type, String keyword) {
		// Maps the navigation type to a start URL. Type 11 returns the keyword search URL from
		// UrlUtil before the switch runs; 12, 13, 14, 20 and 25 append a page name to the base;
		// 16, 17 and 18 replace the base with other sites; any other type keeps the base. Example:
		// type 13 gives the base followed by nd.php.
		String url = "http://m.520boxtv.com/";
		if (type == 11) {
			return UrlUtil.getYunBoUrl(getActivity(), keyword);
		}
		switch (type) {
			case 11:
				url = "http://m.520boxtv.com/" + "search.php?name=" + keyword;
				break;
			case 12:
				url += "mv.php";
				break;
			case 13:
				url += "nd.php";
				break;
			case 14:
				url += "zy.php";
				break;
			case 16:
				url = "http://www.meipai.com";
				break;
			case 17:
				url = "http://haokan.baidu.com/#recommend";
				break;
			case 18:
				url = "https://cpu.baidu.com/1081/YOUR_APP_ID";
				break;
			case 25:
				url += "dm.php";
				break;
			case 20:
				url += "pindao.php";
				break;
			default:
				break;

		}
		return url;
	}

	/**
	 * The cloud URL wins when isHasCloud is set, with a hint toast only if that URL is non-empty
	 * and the current page is not the bare base URL. Otherwise isHasFullTag is cleared before
	 * opening the current page, so one set flag opens one activity.
	 */
	private void fullScreen() {
		if (isHasCloud) {
			if (!TextUtils.isEmpty(cloud_jsj_url) && !srtUrl.equals("http://m.520boxtv.com/")) {
				Toast.makeText(getContext(), "如果不能全屏播放，请再试几次就可以", Toast.LENGTH_LONG).show();
			}
			startFullPlayAct(cloud_jsj_url);
		} else if (isHasFullTag) {
			isHasFullTag = false;
			startFullScreenAct(srtUrl);
		}
	}

	/**
	 * Both helpers open FullScreenActivity with the URL under the extra key "url".
	 */
	private void startFullScreenAct(String url) {
		Intent intent = new Intent(getActivity(), FullScreenActivity.class);
		intent.putExtra("url", url);
		getActivity().startActivity(intent);
	}

	private void startFullPlayAct(String url) {
		Intent intent = new Intent(getActivity(), FullScreenActivity.class);
		intent.putExtra("url", url);
		getActivity().startActivity(intent);
	}

	/**
	 * Empty here; onActivityResult calls it after any activity result.
	 */
	protected void refreshAD() {
	}

	/**
	 * The fields keep the page's video view, the replaced WebView and the callback from
	 * onShowCustomView until onHideCustomView reverses the swap.
	 */
	public class MyWebChromeClient extends WebChromeClient {

		View myVideoView;
		View myNormalView;
		CustomViewCallback callback;


		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}


		/**
		 * 视屏播放相关的方法
		 **/

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Removes the WebView from its parent, adds the page's full-screen view at the end of
			// that parent's children, and remembers both views and the callback for the reverse
			// step.
			View normalView = webview;
			ViewGroup viewGroup = (ViewGroup) normalView.getParent();
			viewGroup.removeView(normalView);
			viewGroup.addView(view);
			myVideoView = view;
			myNormalView = normalView;
			this.callback = callback;
		}

		@Override

		public void onHideCustomView() {
			// Notifies the page first, then clears the callback so a repeated hide does not notify
			// twice; the video view is then removed and the WebView put back in the same parent.
			if (callback != null) {
				callback.onCustomViewHidden();
				callback = null;
			}
			if (myVideoView != null) {
				ViewGroup viewGroup = (ViewGroup) myVideoView.getParent();
				viewGroup.removeView(myVideoView);
				viewGroup.addView(myNormalView);
			}
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(null, url, message, result);
		}
	}


	/**
	 * homeurl is the substring that marks main-site requests; context supplies the ad lists and
	 * tag settings.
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
			// For type 20, non-VIP users are sent to goToVip, and returning true cancels the
			// navigation. For VIP users, two paths are rewritten to other targets, and the link is
			// loaded here in place of the navigation.
			if (type == 20) {
				SettingParameter settingParameter = new SettingParameter();
				if (!settingParameter.getIsVip()) {
					Toast.makeText(getContext(), "该功能需要开通会员，开通会员观看在线更多影视资源", Toast.LENGTH_SHORT).show();
					goToVip();
					return true;
				}
				// A tj.php link goes to the search page when the is_yb_enable_tag flag is on, and
				// otherwise to the base URL. A ly.php link always goes to the base URL, and any
				// other link loads unchanged.
				if (url.contains("520boxtv.com/tj.php")) {
					if (ADFilterTool.isTagEnable(context, "is_yb_enable_tag")) {
						url = "http://www.yunbtv.com/search.php";
					} else {
						url = "http://m.520boxtv.com/";
					}
				} else if (url.contains("520boxtv.com/ly.php")) {
					url = "http://m.520boxtv.com/";
				}
				webview.loadUrl(url);
				return true;
			} else {
				// Other types record the target in srtUrl and leave the decision to the default
				// handling.
				srtUrl = url;
				TagUtil.TagDebug("shouldOverrideUrlLoading url = " + url);
			}
			return super.shouldOverrideUrlLoading(view, url);
		}


		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			TagUtil.TagDebug("onPageStarted url = " + url);
			// The WebView stays hidden behind the loading view until onPageFinished shows it.
			srtUrl = url;
			webview.setVisibility(View.GONE);
			tv_loading.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			// Matching uses the lower-cased URL, so homeurl matches only through its lower-case
			// form. Requests containing homeurl pass through, as do others unless
			// ADFilterTool.hasAd flags them; flagged ones get an empty response with null MIME
			// type, encoding and data.
			String filterUrl = url.toLowerCase();

			if (!filterUrl.contains(homeurl)) {
				boolean hasAd = ADFilterTool.hasAd(context, filterUrl);
				if (!hasAd) {
					//即不是主站也不是广告，就直接返回null，走正常流程
					return super.shouldInterceptRequest(view, url);
				} else {
					//广告，空资源返回，url被拦截,这种方式有可能影响手机壳子的正常代码执行
					return new WebResourceResponse(null, null, null);
				}
			} else {//主站资源，不拦截
				return super.shouldInterceptRequest(view, url);
			}
		}


		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// From the second finished load on, the loading view covers the page while the scripts
			// are injected, and it is hidden again further down.
			if (loadCount == 2) {
				tv_loading.setVisibility(View.VISIBLE);
				webview.setVisibility(View.GONE);
			}
			// Hands the page's html innerHTML, wrapped in head tags, to java_obj.getSource.
			view.loadUrl("javascript:window.java_obj.getSource('<head>'+" +
					"document.getElementsByTagName('html')[0].innerHTML+'</head>');");
			// Both function definitions must load before the call below invokes hideAdByClassName
			// and hideAdById.
			view.loadUrl(getClearAdDivJsByClassName(context));
			view.loadUrl(getClearAdDivJsById(context));

			view.loadUrl("javascript:hideAdByClassName();hideAdById();");
			if (loadCount == 1) {
				loadCount++;
				TagUtil.TagDebug("i++ i = " + loadCount);
			} else {
				TagUtil.TagDebug("success i = " + loadCount);
			}
			tv_loading.setVisibility(View.GONE);
			// With a connection the page is shown; without one the error panel replaces it.
			if (Utility.checkNetwork(getActivity())) {
				ll_control_error.setVisibility(View.GONE);
				webview.setVisibility(View.VISIBLE);
			} else {
				ll_control_error.setVisibility(View.VISIBLE);
				webview.setVisibility(View.GONE);
			}

		}


		/*
		 * 用Javascript清除广告(大多都是页面中的广告)
		 */
		public String getClearAdDivJsByClassName(Context context) {
			// Builds one javascript: URL that defines hideAdByClassName, with one block per class
			// in adBlockClass that sets display none on every matching element. For classes a and
			// b the body holds adDiv0 for a and adDiv1 for b. An empty array yields an empty
			// function.
			String[] adClasses = context.getResources().getStringArray(R.array.adBlockClass);
			String cleanJs = "javascript:function hideAdByClassName() {";
			for (int i = 0; i < adClasses.length; i++) {
				cleanJs += "var adDiv" + i + "= document.getElementsByClassName('" + adClasses[i] + "');" +
						"if(adDiv" + i + " != null){var x; for (x = 0; x < adDiv" + i + ".length; x++) {" +
						"adDiv" + i + "[x].style.display='none';}}";
			}
			cleanJs += "}";
			return cleanJs;
		}

		public String getClearAdDivJsById(Context context) {
			// Same pattern for the adBlockId array, but the element found by each id is removed
			// from its parent; the null check skips ids absent from the page.
			String[] adIds = context.getResources().getStringArray(R.array.adBlockId);
			String cleanJs = "javascript:function hideAdById() {";
			for (int i = 0; i < adIds.length; i++) {
				cleanJs += "var adDiv" + i + "= document.getElementById('" + adIds[i] + "');" +
						"if(adDiv" + i + " != null)" +
						"adDiv" + i + ".parentNode.removeChild(adDiv" + i + ");";
			}
			cleanJs += "}";
			return cleanJs;
		}
	}

	final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void getSource(String html) {
			if (TextUtils.isEmpty(html)) {
				return;
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.mov_fragment;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		TagUtil.TagDebug("---tv Fragment onActivityResult---");
		refreshAD();
	}

}
