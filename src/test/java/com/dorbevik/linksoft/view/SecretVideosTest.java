/*
 * Covers the secret-video feature reached from MainActivity: setting a gesture password, locking a
 * local file, opening the secret list after gesture verification, unlocking, repair-reset and the
 * ten-file limit for non-VIP users. setUp writes 3000 seeded random bytes to a.mp4 in a temporary
 * folder, then registers that folder as a mounted storage volume with video read permission so the
 * local grid lists the file. read() compares the bytes on disk with plain to tell locked from
 * unlocked. The gesture screens are real activities driven by draw(), and their result codes are
 * handed back to MainActivity with receiveResult.
 */
package com.dorbevik.linksoft.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dorbevik.linksoft.R;
import com.dorbevik.linksoft.gesture.GestureEditActivity;
import com.dorbevik.linksoft.gesture.GestureLockView;
import com.dorbevik.linksoft.gesture.GestureVerifyActivity;
import com.dorbevik.linksoft.util.FileEnDecryptManager;
import com.dorbevik.linksoft.widget.PayDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

/** Job 3 from MainActivity: gesture password, lock, secret list, unlock, repair-reset, VIP limit. */
@RunWith(RobolectricTestRunner.class)
public class SecretVideosTest {
    /**
     * Cells of a 3x3 grid numbered row by row from 0: the top row left to right, then the
     * middle-right cell; start(true) stores the same pattern as "0,1,2,5".
     */
    static final int[] PATTERN = {0, 1, 2, 5};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ActivityController<MainActivity> main;
    private File video;
    /**
     * Filled with seed 7, so the content is the same in every run.
     */
    private final byte[] plain = new byte[3000];

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new Random(7).nextBytes(plain);
        video = tmp.newFile("a.mp4");
        Files.write(video.toPath(), plain);
        // The temporary folder is registered as a mounted volume so the app's video scan finds
        // a.mp4.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "v", tmp.getRoot(), "v", UserHandle.getUserHandleForUid(0), "mounted").build());
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_VIDEO");
    }

    @After
    public void tearDown() {
        if (main != null && !main.get().isDestroyed()) {
            main.pause().stop().destroy();
        }
    }

    @Test
    public void setSecretWithoutPasswordOpensGestureEdit() throws Exception {
        start(false);
        local().getChildAt(0).performLongClick();
        // Row 3 of the long-press menu adds the file to the secret list; with no password set it
        // asks for one by starting GestureEditActivity for a result.
        pickMenu(3);
        IntentForResult asked = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(GestureEditActivity.class.getName(), asked.intent.getComponent().getClassName());
        ActivityController<GestureEditActivity> edit =
                Robolectric.buildActivity(GestureEditActivity.class, asked.intent).setup();
        draw(edit.get(), PATTERN);
        // Drawn twice, once to enter the pattern and once to confirm it, after which the screen
        // finishes with its result.
        draw(edit.get(), PATTERN);
        assertTrue(edit.get().isFinishing());
        int result = shadowOf(edit.get()).getResultCode();
        edit.pause().stop().destroy();
        shadowOf(main.get()).receiveResult(asked.intent, result, null);
        idle();
        TextView bar = main.get().getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("设置密码成功，你可以去添加私密视频了", bar.getText().toString());
        // Setting the password locks nothing: the file is still the plain bytes.
        assertArrayEquals(plain, read());
    }

    @Test
    public void lockedFileShowsBadgeAndIsRefusedInLocalList() throws Exception {
        start(true);
        lockThroughPopup();
        View row = local().getChildAt(0);
        // A locked row shows the iv_simi badge, and clicking it only toasts; no full-screen player
        // appears.
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_simi).getVisibility());
        local().performItemClick(row, 0, 0);
        idle();
        assertEquals("该视频为私密视频，请切换到私密视频才能播放", ShadowToast.getTextOfLatestToast());
        assertNull(main.get().findViewById(JCVideoPlayer.FULLSCREEN_ID));
    }

    @Test
    public void secretListOpensAfterGesturePlaysAndRelocksWhenLeft() throws Exception {
        start(true);
        lockThroughPopup();
        // The locked bytes are kept to check that re-locking later gives the same bytes.
        byte[] locked = read();
        openSecretList();
        // Opening the list after verification turns the file back into its plain bytes so it can
        // be played.
        assertArrayEquals(plain, read());
        secret().performItemClick(secret().getChildAt(0), 0, 0);
        idle();
        JCVideoPlayer player = main.get().findViewById(JCVideoPlayer.FULLSCREEN_ID);
        assertEquals(video.getPath(), player.url);
        main.get().findViewById(R.id.title_tx).performClick();
        // Popup row 0 leaves secret mode, hiding the list and locking the file again to exactly
        // the earlier locked bytes.
        pickPopup(0);
        assertEquals(View.GONE, secret().getVisibility());
        assertArrayEquals(locked, read());
        openSecretList();
        // Destroying the activity while the list is open also re-locks the file.
        main.pause().stop().destroy();
        assertArrayEquals(locked, read());
        main = Robolectric.buildActivity(MainActivity.class).setup(); // the ended list asks nothing
        assertNull(shadowOf(main.get()).getNextStartedActivityForResult());
    }

    @Test
    public void unlockGivesBackOriginalBytesAndLeavesList() throws Exception {
        start(true);
        lockThroughPopup();
        openSecretList();
        File away = new File(video.getPath() + ".away");
        // With the file moved away, unlock fails with a toast and the entry stays in the list;
        // once the file is back, unlock succeeds and the list empties.
        assertTrue(video.renameTo(away));
        secret().getChildAt(0).performLongClick();
        pickMenu(2);
        assertEquals("未知异常，解密私密视频失败,请重试", ShadowToast.getTextOfLatestToast());
        assertEquals(1, secret().getCount());
        assertTrue(away.renameTo(video));
        secret().getChildAt(0).performLongClick();
        pickMenu(2);
        assertEquals("移除加锁成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, secret().getCount());
        main.get().findViewById(R.id.title_tx).performClick();
        pickPopup(0);
        assertArrayEquals(plain, read());
        // After leaving secret mode the file stays plain and the local row loses its badge.
        assertEquals(View.GONE, local().getChildAt(0).findViewById(R.id.iv_simi).getVisibility());
    }

    @Test
    public void repairResetRestoresLeftLockedFile() throws Exception {
        // initLock locks the file before the app starts, outside the list flows; popup row 5 with
        // confirmation restores the plain bytes.
        FileEnDecryptManager.getInstance().initLock(video.getPath());
        start(false);
        local().getChildAt(0).findViewById(R.id.iv_action).performClick();
        pickPopup(5);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertArrayEquals(plain, read());
    }

    @Test
    public void eleventhSecretFileNeedsVip() throws Exception {
        StringBuilder ten = new StringBuilder("[");
        for (int i = 0; i < 10; i++) {
            ten.append(i == 0 ? "" : ",").append("{\"path\":\"/gone/").append(i).append(".mp4\"}");
        }
        // Ten stored entries under /gone/ fill the free quota without needing real files, so the
        // next add is the eleventh.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit()
                .putString("secret_video_list", ten + "]").commit();
        start(true);
        local().getChildAt(0).performLongClick();
        pickMenu(3);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayDialog);
        assertEquals("普通用户只能免费添加10个私密视频", ShadowToast.getTextOfLatestToast());
        // The pause gives any background locking time to act, so unchanged bytes show that nothing
        // was locked.
        Thread.sleep(200);
        assertArrayEquals(plain, read());
    }

    @Test
    public void returningFromBackgroundInSecretModeAsksGestureAgainAndCancelLocks() throws Exception {
        start(true);
        lockThroughPopup();
        byte[] locked = read();
        main.pause().stop().restart().resume();
        idle();
        // Returning from the background outside secret mode asks nothing; only the round trip
        // after opening the list starts GestureVerifyActivity.
        assertNull(shadowOf(main.get()).getNextStartedActivityForResult());
        openSecretList();
        main.pause().stop().restart().resume();
        idle();
        IntentForResult asked = shadowOf(main.get()).getNextStartedActivityForResult();
        assertNotNull("not asked; did an earlier test leave an activity started?", asked);
        assertEquals(GestureVerifyActivity.class.getName(), asked.intent.getComponent().getClassName());
        // Cancelling verification hides the list and leaves the file in its locked state.
        shadowOf(main.get()).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(View.GONE, secret().getVisibility());
        assertArrayEquals(locked, read());
    }

    /** Title popup 私密视频, then the real verify screen with the right pattern, its result fed back. */
    private void openSecretList() {
        main.get().findViewById(R.id.title_tx).performClick();
        pickPopup(1);
        // The list stays hidden until the verify screen's result has been handed back.
        assertEquals(View.GONE, secret().getVisibility());
        IntentForResult asked = shadowOf(main.get()).getNextStartedActivityForResult();
        ActivityController<GestureVerifyActivity> verify =
                Robolectric.buildActivity(GestureVerifyActivity.class, asked.intent).setup();
        draw(verify.get(), PATTERN);
        // The result code comes from the real verify screen, so a wrong pattern would leave the
        // list hidden and fail the last check.
        int result = shadowOf(verify.get()).getResultCode();
        verify.pause().stop().destroy();
        shadowOf(main.get()).receiveResult(asked.intent, result, null);
        idle();
        assertEquals(View.VISIBLE, secret().getVisibility());
    }

    private void lockThroughPopup() {
        local().getChildAt(0).findViewById(R.id.iv_action).performClick();
        pickPopup(3);
        // Popup row 3 locks the file; the success toast is not posted within the click, so the
        // helper waits for it before reading the file.
        Waits.until(() -> "加入私密视频成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Arrays.equals(plain, read()));
    }

    private void start(boolean withPassword) {
        if (withPassword) {
            // Storing the pattern and the set flag beforehand lets the test skip the edit screen.
            RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit()
                    .putString(VideoListFragment.PREF_PWD_KEY, "0,1,2,5")
                    .putBoolean(VideoListFragment.PREF_SETTED_KEY, true).commit();
        }
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The grid fills only after the video scan, so rows are awaited before any test uses
        // getChildAt(0).
        Waits.until(() -> local().getChildCount() > 0);
    }

    private GridView local() {
        return main.get().findViewById(R.id.lv_video);
    }

    private GridView secret() {
        return main.get().findViewById(R.id.lv_secret_video);
    }

    /** Row of the long-press menu (androidx AlertDialog). */
    private static void pickMenu(int which) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()
                .performItemClick(null, which, which);
        // Idling lets the menu action and any dialog or toast it opens run before the caller
        // checks.
        idle();
    }

    /** Row of an XPopup list (its stand-in is an android.app.AlertDialog). */
    private static void pickPopup(int which) {
        // The latest AlertDialog is the list popup just opened by the preceding click.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getListView().performItemClick(null, which, which);
        idle();
    }

    /** Draws the points with real touch events at their centres. */
    public static void draw(Activity activity, int... points) {
        // Idling first lets the view be laid out, so its width and height are set.
        idle();
        GestureLockView v = activity.findViewById(R.id.gesture_view);
        // The grid is taken as a centred square on the shorter side, split in thirds: a 300x400
        // view gives side 300 and cell 100, and point 5 (column 2, row 1) lands at x = 0 + 200 +
        // 50 = 250, y = 50 + 100 + 50 = 200.
        float side = Math.min(v.getWidth(), v.getHeight());
        float cell = side / 3f;
        assertTrue(cell > 0);
        // One step more than there are points: DOWN at the first point, MOVE through the rest,
        // then UP at the clamped last index; for PATTERN that is DOWN 0, MOVE 1, 2 and 5, then UP
        // 5, with k as a rising event time.
        for (int k = 0; k <= points.length; k++) {
            int p = points[Math.min(k, points.length - 1)];
            float x = (v.getWidth() - side) / 2f + cell * (p % 3) + cell / 2f;
            float y = (v.getHeight() - side) / 2f + cell * (p / 3) + cell / 2f;
            int action = k == 0 ? MotionEvent.ACTION_DOWN
                    : k == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(0, k, action, x, y, 0));
        }
        idle();
    }

    /**
     * Turns an I/O failure into a test failure so the callers need no checked exception.
     */
    private byte[] read() {
        try {
            return Files.readAllBytes(video.toPath());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }
}
