/*
 * Exercises the online-play tab: typing a URL and pressing play shows the MyJzvdStd player with
 * that URL and an ExoPlayer-backed media interface. A known sample rtsp address is swapped for
 * another, and blank input is refused. The bottom banner and the full-screen ad dialog appear only
 * until VipRule.payForVip has run. @Before opens the online tab, every test uses the play() helper
 * or the activity it leaves, and @After destroys the activity.
 */
package com.dorbevik.linksoft.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.SurfaceTexture;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorbevik.linksoft.CustomMedia.JZMediaExo;
import com.dorbevik.linksoft.CustomMedia.MyJzvdStd;
import com.dorbevik.linksoft.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import cn.jzvd.Jzvd;

@RunWith(RobolectricTestRunner.class)
public class OnlinePlayTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void openOnlineTab() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.tab_online).performClick();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    @Test
    public void typedUrlPlaysThroughExoPlayer() throws InterruptedException {
        // Nothing listens on loopback port 1, so loading this URL fails quickly and the test can
        // wait for the error state.
        MyJzvdStd player = play("http://127.0.0.1:1/movie.mp4");
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals("http://127.0.0.1:1/movie.mp4", player.jzDataSource.getCurrentUrl());
        assertTrue(player.mediaInterface instanceof JZMediaExo);
        // Without a surface the player stops at the preparing state; the media is only prepared
        // once a surface is handed over below.
        assertEquals(Jzvd.STATE_PREPARING, player.state);
        // the surface arrives: JZMediaExo prepares the URL; the closed port ends in the error state
        player.mediaInterface.onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        // Up to 100 rounds of a 100 ms sleep plus idling the main looper, about 10 s at most, so
        // the error ExoPlayer posts back to the main thread gets delivered; the loop ends early
        // once the error state is reached.
        for (int i = 0; i < 100 && player.state != Jzvd.STATE_ERROR; i++) {
            Thread.sleep(100); // ExoPlayer loads on its own threads
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        assertEquals(Jzvd.STATE_ERROR, player.state);
    }

    @Test
    public void sampleRtspAddressIsSwapped() {
        // Only this exact sample address is replaced; typed URLs otherwise reach the player
        // unchanged, as the first test shows.
        MyJzvdStd player = play("rtsp://184.72.239.149/vod/mp4://BigBuckBunny_175k.mov");
        assertEquals("http://video-mirror.example/BigBuckBunny_640x360.m4v", player.jzDataSource.getCurrentUrl());
    }

    @Test
    public void blankInputIsRefused() {
        MyJzvdStd player = play("   ");
        assertEquals("请输入网址", ShadowToast.getTextOfLatestToast());
        // Blank input shows a toast and leaves the player hidden.
        assertEquals(View.GONE, player.getVisibility());
    }

    @Test
    public void bannerOnlyForNonVip() {
        ViewGroup bottom = activity.findViewById(R.id.container_bottom);
        // A non-VIP user starts with exactly one banner view; after payForVip, isShowAD removes it
        // and hides the container.
        assertEquals(1, bottom.getChildCount());
        VipRule.payForVip();
        activity.isShowAD();
        assertEquals(0, bottom.getChildCount());
        assertEquals(View.GONE, bottom.getVisibility());
    }

    @Test
    public void fullScreenAdOnlyForNonVip() {
        ((OnLineFragment) MainActivityTest.current(activity)).showTTFullVideoAd(false);
        // For a non-VIP user the ad is shown as an AlertDialog whose title the test can read.
        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("全屏视频广告", shadowOf(ad).getTitle());
        ad.dismiss();
        VipRule.payForVip();
        // Re-clicking the tab after paying rebuilds the fragment, so the second call runs with the
        // VIP state in place.
        activity.findViewById(R.id.tab_online).performClick();
        ShadowLooper.idleMainLooper();
        ((OnLineFragment) MainActivityTest.current(activity)).showTTFullVideoAd(false);
        // The latest dialog is still the dismissed one, so no new ad dialog was opened.
        assertSame(ad, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void onLineFragment2PlaysInMainActivity() {
        // OnLineFragment2 uses the same et_url, btn_play and jz_video ids, so play() drives it
        // unchanged.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, OnLineFragment2.newInstance()).commitNow();
        MyJzvdStd player = play("http://127.0.0.1:1/other.mp4");
        assertEquals("http://127.0.0.1:1/other.mp4", player.jzDataSource.getCurrentUrl());
        assertEquals(View.VISIBLE, player.getVisibility());
    }

    private MyJzvdStd play(String url) {
        // The library's static flag is set before every click so the Wi-Fi tip dialog does not
        // stop playback from starting.
        Jzvd.WIFI_TIP_DIALOG_SHOWED = true;
        ((EditText) activity.findViewById(R.id.et_url)).setText(url);
        activity.findViewById(R.id.btn_play).performClick();
        ShadowLooper.idleMainLooper();
        return activity.findViewById(R.id.jz_video);
    }
}
