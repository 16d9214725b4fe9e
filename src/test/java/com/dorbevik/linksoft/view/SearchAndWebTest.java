/*
 * Covers the search tab, the web results fragment and the menu screens of MainActivity, plus the
 * history, URL and ad-filter helpers. Non-VIP users get two saved searches and then a PayDialog,
 * and online and magnet search need VIP outright. With VIP every search path opens MovFragment on
 * SEARCH_URL plus the keyword. The web client blocks listed ad hosts, shows an error panel without
 * a network, and moves a page's full-screen video into the WebView's place. Every activity is
 * started through start() so that close() destroys all of them after each test.
 */
package com.dorbevik.linksoft.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbevik.linksoft.R;
import com.dorbevik.linksoft.db.MySharedPreferences;
import com.dorbevik.linksoft.util.ADFilterTool;
import com.dorbevik.linksoft.util.UrlUtil;
import com.dorbevik.linksoft.widget.PayDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchAndWebTest {

    /**
     * Every search path is expected to load this prefix with the raw keyword appended.
     */
    private static final String SEARCH_URL = "https://www.4ktt.cn/vod/search.html?wd=";
    /**
     * Holds every controller start() builds, so close() can destroy each one even when a test
     * fails midway.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private MainActivity activity;

    @After
    public void close() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    /** Starts a screen and closes it after the test, so that no activity stays started. */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private void openSearchTab() {
        activity = start(MainActivity.class, null);
        activity.findViewById(R.id.tab_search).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sets the keyword, presses the given button and idles so any fragment change or dialog is in
     * place before the caller checks.
     */
    private void click(String keyword, int buttonId) {
        ((AutoCompleteTextView) activity.findViewById(R.id.search_text)).setText(keyword);
        activity.findViewById(buttonId).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void searchIsSavedAndListedUntilTheThirdNeedsVip() {
        openSearchTab();
        click("三体", R.id.search_button);
        click("哪吒", R.id.search_button);
        AutoCompleteTextView text = activity.findViewById(R.id.search_text);
        // The drop-down adapter lists saved searches newest first: after "三体" then "哪吒", item 0 is
        // "哪吒".
        assertEquals(2, text.getAdapter().getCount());
        assertEquals("哪吒", text.getAdapter().getItem(0));
        assertFalse(ShadowDialog.getLatestDialog() instanceof PayDialog);
        click("西游记", R.id.search_button);
        // The third search opens a PayDialog and is not saved, so the stored list still holds only
        // the first two.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayDialog);
        assertEquals(Arrays.asList("哪吒", "三体"), new MySharedPreferences().getSearchList());
    }

    @Test
    public void emptySearchShowsSnackbar() {
        openSearchTab();
        // An empty keyword shows a snackbar instead of searching.
        click("", R.id.search_button);
        assertEquals("请输入关键词", ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void onlineAndMagnetSearchNeedVip() {
        openSearchTab();
        click("三体", R.id.search_online);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayDialog);
        ShadowDialog.getLatestDialog().dismiss();
        click("三体", R.id.search_mag);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayDialog);
        // checkActivities(true) makes startActivity fail when no activity resolves the intent; the
        // OK button's launch finds none here, yet the dialog must still close.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app store here
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_hao_btn).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void vipSearchesOnlineMagnetAndByTag() {
        VipRule.payForVip();
        openSearchTab();
        click("三体", R.id.search_button);
        click("哪吒", R.id.search_button);
        AutoCompleteTextView text = activity.findViewById(R.id.search_text);
        text.setText("三体"); // the drop-down keeps only the matching entry
        // The adapter filters in the background, so the test waits for the count to drop to 1
        // before using item 0.
        Waits.until(() -> text.getAdapter().getCount() == 1);
        // A detached ListView on the same adapter gives the item listener an AdapterView whose
        // position 0 is the filtered entry, as the real drop-down would.
        ListView dropDown = new ListView(activity);
        dropDown.setAdapter(text.getAdapter());
        text.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(SEARCH_URL + "三体", ((MovFragment) MainActivityTest.current(activity)).webview.getUrl());
        // Back pops MovFragment so the search tab's views exist again for the next click.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        click("三体", R.id.search_online);
        assertEquals(SEARCH_URL + "三体", ((MovFragment) MainActivityTest.current(activity)).webview.getUrl());
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        click("哪吒", R.id.search_mag);
        assertEquals(SEARCH_URL + "哪吒", ((MovFragment) MainActivityTest.current(activity)).webview.getUrl());
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        ViewGroup tags = activity.findViewById(R.id.normalTag);
        // The third tag is clicked, and its own text must be the keyword appended to the URL.
        TextView tag = (TextView) tags.getChildAt(2);
        tag.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(SEARCH_URL + tag.getText(), ((MovFragment) MainActivityTest.current(activity)).webview.getUrl());
    }

    @Test
    public void webResultsBlockAdHostsAndShowErrorWithoutNetwork() {
        activity = start(MainActivity.class, null);
        activity.showMovFragment(11, "三体", false);
        ShadowLooper.idleMainLooper();
        WebView webView = activity.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A non-null response replaces the request for a listed ad host; null lets the WebView
        // load the script normally.
        assertNotNull(client.shouldInterceptRequest(webView, "http://pos.baidu.com/ad.js"));
        assertNull(client.shouldInterceptRequest(webView, "https://cdn.example.org/player.js"));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, page-finished shows the error panel, and retry hides it again.
        shadowOf(cm).setActiveNetworkInfo(null);
        client.onPageFinished(webView, webView.getUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_control_error).getVisibility());
        activity.findViewById(R.id.online_error_btn_retry).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_control_error).getVisibility());
    }

    @Test
    public void vipLinkOfType20IsRewrittenAndLoadedInPlaceOfTheNavigation() {
        VipRule.payForVip();
        activity = start(MainActivity.class, null);
        activity.showMovFragment(20, null, true);
        ShadowLooper.idleMainLooper();
        WebView webView = activity.findViewById(R.id.webview);
        // Returning true means the client took over the navigation: for type 20 with VIP the link
        // is rewritten and the rewritten address is loaded in place.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://m.520boxtv.com/ly.php"));
        assertEquals("http://m.520boxtv.com/", webView.getUrl());
    }

    @Test
    public void pageVideoTakesTheWebViewsPlaceInFullScreenAndGivesItBack() {
        activity = start(MainActivity.class, null);
        activity.showMovFragment(11, "三体", true);
        ShadowLooper.idleMainLooper();
        WebView webView = activity.findViewById(R.id.webview);
        ViewGroup parent = (ViewGroup) webView.getParent();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        FrameLayout video = new FrameLayout(activity);
        // A one-element array lets the lambda record that the hide callback ran.
        boolean[] hidden = {false};
        // Showing the custom view puts the video into the WebView's parent and detaches the
        // WebView; hiding reverses both and invokes the callback.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(parent, video.getParent());
        assertNull(webView.getParent());
        chrome.onHideCustomView();
        assertEquals(parent, webView.getParent());
        assertNull(video.getParent());
        assertTrue(hidden[0]);
    }

    @Test
    public void magnetSearchScreenToastsBlankAndGoesBack() {
        activity = start(MainActivity.class, null);
        // The menu item starts SearchActivity; the recorded intent is then used to build that
        // screen for real.
        shadowOf(activity).clickMenuItem(R.id.menu_magnet_search);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SearchActivity search = start(SearchActivity.class, intent);
        ViewGroup box = search.findViewById(R.id.search_view);
        ((EditText) box.getChildAt(1)).setText("  ");
        ((EditText) box.getChildAt(1)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());
        // Child 0 of the search box is the back control, and clicking it finishes the screen.
        box.getChildAt(0).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void menuOpensPrivacyAgreementAndSettings() {
        activity = start(MainActivity.class, null);
        assertEquals("file:///android_asset/yszc.html", openWeb(R.id.menu_privacy, "隐私政策"));
        assertEquals("file:///android_asset/duty.html", openWeb(R.id.menu_agreement, "用户协议"));
        shadowOf(activity).clickMenuItem(R.id.menu_set);
        SetActivity set = start(SetActivity.class, shadowOf(activity).getNextStartedActivity());
        assertEquals("使用设置", set.getSupportActionBar().getTitle());
    }

    /**
     * Opens a menu screen through its recorded intent, checks the title and that mixed content is
     * never allowed, and returns the loaded URL.
     */
    private String openWeb(int menuId, String title) {
        shadowOf(activity).clickMenuItem(menuId);
        WebActivity web = start(WebActivity.class, shadowOf(activity).getNextStartedActivity());
        assertEquals(title, web.getSupportActionBar().getTitle());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.browser.getSettings().getMixedContentMode());
        return web.browser.getUrl();
    }

    @Test
    public void fullScreenPageShowsItsUrl() {
        // FullScreenActivity loads its "url" extra in the WebView placed first in its content
        // view.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenActivity.class)
                .putExtra("url", "file:///android_asset/duty.html");
        FullScreenActivity full = start(FullScreenActivity.class, intent);
        WebView webView = (WebView) ((ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/duty.html", webView.getUrl());
    }

    @Test
    public void historyYunBoUrlAndAdHosts() {
        Context context = RuntimeEnvironment.getApplication();
        MySharedPreferences history = new MySharedPreferences();
        history.saveSearchHistory("a");
        history.saveSearchHistory("b");
        history.saveSearchHistory("a");
        // Saving moves an entry to the front and keeps it unique: a gives [a], b gives [b, a], and
        // a again gives [a, b].
        assertEquals(Arrays.asList("a", "b"), history.getSearchList());
        assertEquals(SEARCH_URL + "三体", UrlUtil.getYunBoUrl(context, "三体"));
        // "100%" is an incomplete percent escape; the helper returns an empty string instead of
        // throwing.
        assertEquals("", UrlUtil.getURLDecoderString("100%"));
        assertTrue(ADFilterTool.hasAd(context, "https://googleads.g.doubleclick.net/pagead"));
        assertFalse(ADFilterTool.hasAd(context, "https://m.520boxtv.com/search.php"));
        assertFalse(ADFilterTool.isTagEnable(context, "is_show_wxpay"));
    }
}
