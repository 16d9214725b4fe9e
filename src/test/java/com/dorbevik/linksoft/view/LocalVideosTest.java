/*
 * Exercises the local videos tab under Robolectric. setUp writes four files with chosen sizes and
 * dates into a temporary folder and mounts that folder as a storage volume. Each test launches
 * MainActivity, waits for 扫描完毕, and then acts through the grid, its long-press menu, the title
 * menu and the edit bar. The helpers all go through the controller field, so activity(), grid()
 * and row() read the activity launched last, and tearDown destroys it. Waits.until is used
 * wherever the result arrives later, such as after a scan, a delete or a rename.
 */
package com.dorbevik.linksoft.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbevik.linksoft.R;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Job 2 of the guide: the local videos tab, driven from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LocalVideosTest {

    /**
     * DAY is one day in milliseconds and T0 is a fixed base time. file(..., day) stamps T0 + day *
     * DAY, so every expected date is known in advance.
     */
    private static final long DAY = 86_400_000L, T0 = 1_600_000_000_000L;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File dir;
    private Application app;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        dir = tmp.newFolder("sd");
        // names a<b<c, sizes c<a<b, dates a<c<b
        file("alpha.mp4", 2000, 1);
        file("bravo.MKV", 3000, 3);
        file("charlie.avi", 1000, 2);
        // The mp3 is not a video, so it must stay out of the grid but still land in the saved
        // music list.
        file("song.mp3", 500, 4);
        // Registers the temporary folder as a mounted volume owned by the current user, so the
        // app's storage scan walks it.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "sd", dir, "sd", UserHandle.getUserHandleForUid(Process.myUid()), Environment.MEDIA_MOUNTED).build());
    }

    @After
    public void tearDown() {
        // This guard covers a test that failed before launching anything.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void scanListsVideosWithNameDateSizeButNotMusic() {
        start();
        assertEquals(Arrays.asList("bravo.MKV", "charlie.avi", "alpha.mp4"), names()); // newest first
        View row = row(0);
        // The date is formatted with the same pattern and the default time zone as the row, so the
        // check holds in any zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(T0 + 3 * DAY), text(row, R.id.tv_create_date));
        // 3000 / 1024 = 2.9297..., which is shown with two decimals as 2.93KB.
        assertEquals("2.93KB", text(row, R.id.tv_file_size));
        assertEquals("bravo.MKV", text(row, R.id.tv_name));
        // The mp3 found during the scan is kept in the "music_list" preference.
        assertTrue(prefs().getString("music_list", "").contains("song.mp3"));
    }

    @Test
    public void scanEntersFoldersButSkipsHiddenOnesAndAndroidData() throws Exception {
        // delta is the newest file (day 5), so once found inside Movies it lands first. echo under
        // a dot-folder and foxtrot under Android/data must not appear at all.
        file("Movies/delta.mp4", 10, 5);
        file(".hidden/echo.mp4", 10, 5);
        file("Android/data/app/foxtrot.mp4", 10, 5);
        start();
        assertEquals(Arrays.asList("delta.mp4", "bravo.MKV", "charlie.avi", "alpha.mp4"), names());
    }

    @Test
    public void restartShowsSavedListWithoutScan() throws Exception {
        start();
        controller.pause().stop().destroy();
        file("delta.mp4", 10, 5);
        // delta exists before this second launch yet stays out of the list, which shows that the
        // saved list is shown with 已扫描 instead of a new scan.
        launch();
        assertEquals("已扫描", loading());
        assertEquals(Arrays.asList("bravo.MKV", "charlie.avi", "alpha.mp4"), names());
    }

    @Test
    public void refreshRescans() throws Exception {
        start();
        file("delta.mp4", 10, 5);
        // Refresh scans again, so delta now shows up.
        click(R.id.btn_refresh);
        Waits.until(() -> names().size() == 4);
        assertTrue(names().contains("delta.mp4"));
    }

    @Test
    public void sortDialogOrdersByEachMode() {
        start();
        String a = "alpha.mp4", b = "bravo.MKV", c = "charlie.avi";
        // These are the expected orders for modes 0 to 5: name ascending and descending, size
        // ascending and descending, then date ascending and descending. They follow from names
        // a<b<c, sizes c<a<b and dates a<c<b.
        String[][] orders = {{a, b, c}, {c, b, a}, {c, a, b}, {b, a, c}, {a, c, b}, {b, c, a}};
        // Each pass opens the title menu, picks item 3 (sorting), chooses key i / 2 and confirms
        // with the positive button for even i or the negative button for odd i. For example, i = 3
        // is key 1 (size) with the negative button, giving b, a, c.
        for (int i = 0; i < 8; i++) {
            click(R.id.title_tx);
            pick(ShadowAlertDialog.getLatestAlertDialog(), 3);
            AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
            pick(sort, i / 2);
            sort.getButton(i % 2 == 0 ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            // Passes 6 and 7 use a fourth key whose order is not checked; only that the same three
            // files remain and the toast appears.
            if (i < 6) {
                assertEquals("mode " + i, Arrays.asList(orders[i]), names());
            }
        }
        assertEquals(new HashSet<>(Arrays.asList(a, b, c)), new HashSet<>(names()));
        assertEquals("排序模式生效", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapPlaysFullScreen() {
        start();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // In newest-first order, row 1 is charlie.avi.
        grid().performItemClick(row(1), 1, 1);
        ShadowLooper.idleMainLooper();
        // The full-screen player is found by its fixed id. It must hold charlie's path, be the
        // current player and be preparing.
        JCVideoPlayer full = activity().findViewById(JCVideoPlayer.FULLSCREEN_ID);
        String path = new File(dir, "charlie.avi").getPath();
        assertEquals(path, full.url);
        assertEquals(JCVideoPlayer.SCREEN_WINDOW_FULLSCREEN, full.currentScreen);
        assertSame(full, JCVideoPlayerManager.getCurrentJcvd());
        assertEquals(JCVideoPlayer.CURRENT_STATE_PREPARING, full.currentState);
        assertEquals(path, JCMediaManager.CURRENT_PLAYING_URL);
    }

    @Test
    public void loveListAddsAndRemoves() {
        start();
        // Long-press item 0 adds the row, here bravo in row 0, to the love list.
        longPress(0, 0);
        assertEquals("成功加入我喜欢的", ShadowToast.getTextOfLatestToast());
        click(R.id.title_tx);
        // Title menu item 2 switches the grid to the love list.
        pick(ShadowAlertDialog.getLatestAlertDialog(), 2);
        assertEquals(Arrays.asList("bravo.MKV"), names());
        // In the love list, the row's action button opens a menu whose item 0 removes the entry,
        // which leaves the list empty.
        row(0).findViewById(R.id.iv_action).performClick();
        pick(ShadowAlertDialog.getLatestAlertDialog(), 0);
        assertEquals("成功移出我喜欢的", ShadowToast.getTextOfLatestToast());
        assertEquals(0, names().size());
    }

    @Test
    public void deleteRemovesFileAndRow() {
        start();
        // Deleting needs all-files access, granted here through the app op.
        allFilesAccess();
        // Menu item 1 is delete, and row 1 is charlie.
        longPress(1, 1);
        Waits.until(() -> names().size() == 2);
        assertFalse(new File(dir, "charlie.avi").exists());
        assertEquals(Arrays.asList("bravo.MKV", "alpha.mp4"), names());
    }

    @Test
    public void deleteWithoutAllFilesAccessAsksForIt() {
        start();
        // MODE_DEFAULT makes the check fall back to the permission, which is not held, so the app
        // asks for access instead of deleting.
        allFilesAccess(AppOpsManager.MODE_DEFAULT);
        longPress(1, 1);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("申请管理所有文件权限", shadowOf(ask).getTitle().toString());
        // The negative button here opens the settings screen, started for a result with code 1024.
        // The file and its row stay.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult settings = shadowOf(activity()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.intent.getAction());
        assertEquals(1024, settings.requestCode);
        assertTrue(new File(dir, "charlie.avi").exists());
        assertEquals(3, names().size());
    }

    @Test
    public void deleteOfVanishedFileDropsRow() {
        start();
        allFilesAccess();
        // The file is removed outside the app, so delete meets a missing file and only drops the
        // row, with a toast.
        new File(dir, "charlie.avi").delete();
        longPress(1, 1);
        Waits.until(() -> names().size() == 2);
        assertEquals("文件本身就不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameRenamesFileAlsoInTheLoveList() {
        start();
        allFilesAccess();
        longPress(2, 0); // alpha is loved
        String name = repeat('x', 46) + ".mp4"; // 50 characters: still allowed
        // Rename goes through menu item 2 and the dialog's edit field.
        rename(2, name);
        // The new name shows up only after the grid reloads.
        Waits.until(() -> names().contains(name));
        assertTrue(new File(dir, name).exists());
        assertFalse(new File(dir, "alpha.mp4").exists());
        assertEquals(3, names().size());
        click(R.id.title_tx);
        // Back in the love list, the loved entry now carries the new name.
        pick(ShadowAlertDialog.getLatestAlertDialog(), 2);
        assertEquals(Arrays.asList(name), names());
    }

    @Test
    public void renameRefusesBadNames() {
        start();
        allFilesAccess();
        // Each of these characters is refused with the same message, and the file keeps its name.
        for (char ch : "*\":?|{}".toCharArray()) {
            rename(2, "a" + ch + "b.mp4");
            assertEquals(app.getString(R.string.error_special_characters), ShadowToast.getTextOfLatestToast());
        }
        // This name is already used by another file in the folder, so the toast is that name
        // followed by the warning string.
        rename(2, "bravo.MKV");
        assertEquals("bravo.MKV " + app.getString(R.string.action_warning), ShadowToast.getTextOfLatestToast());
        // Keeping the current name gives the not-revised prompt.
        rename(2, "alpha.mp4");
        assertEquals(app.getString(R.string.error_revised_prompt), ShadowToast.getTextOfLatestToast());
        // 47 x's plus ".mp4" make 51 characters, one more than the 50 allowed.
        rename(2, repeat('x', 47) + ".mp4");
        assertEquals(app.getString(R.string.nameLengthWarnig), ShadowToast.getTextOfLatestToast());
        // None of the attempts changed the folder, which still holds all four files, song.mp3
        // included.
        assertEquals(4, dir.list().length);
        assertTrue(new File(dir, "alpha.mp4").exists());
    }

    @Test
    public void detailsListNamePathSizeDate() {
        start();
        // Item 5 opens the details dialog for alpha.
        longPress(2, 5);
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("名称：alpha.mp4", shadowOf(details).getTitle().toString());
        ListView rows = details.getListView();
        assertEquals(new File(dir, "alpha.mp4").getPath(), rows.getAdapter().getItem(0));
        // 2000 / 1024 = 1.953..., which is shown as 1.95KB.
        assertEquals("大小：1.95KB", rows.getAdapter().getItem(1));
        assertEquals("修改日期：" + new SimpleDateFormat("yyyy-MM-dd").format(T0 + DAY), rows.getAdapter().getItem(2));
    }

    @Test
    public void shareStartsChooserWithFile() {
        start();
        row(0).findViewById(R.id.iv_action).performClick();
        // Item 6 of the action menu shares the file through a chooser.
        pick(ShadowAlertDialog.getLatestAlertDialog(), 6);
        Intent chooser = shadowOf(activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream Uri's path must end with the shared file's full path.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class).getPath().endsWith(dir.getPath() + "/bravo.MKV"));
    }

    @Test
    public void multiSelectAllInverseDeleteCancel() {
        start();
        allFilesAccess();
        View bar = activity().findViewById(R.id.ll_edit_bar);
        // Item 7 starts multi-select with the pressed row checked and the edit bar shown.
        longPress(0, 7);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(1, grid().getCheckedItemCount());
        click(R.id.ll_select_all);
        assertEquals(3, grid().getCheckedItemCount());
        // Inverse right after select all leaves no row checked.
        click(R.id.ll_inverse);
        assertEquals(0, grid().getCheckedItemCount());
        // While in multi-select, a tap checks row 1, which is charlie.
        grid().performItemClick(row(1), 1, 1);
        click(R.id.ll_delete);
        // btn_left cancels the confirmation and nothing is deleted; btn_right below confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        assertTrue(new File(dir, "charlie.avi").exists());
        click(R.id.ll_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        Waits.until(() -> names().size() == 2);
        assertFalse(new File(dir, "charlie.avi").exists());
        // A finished delete leaves multi-select and hides the bar.
        assertEquals(View.GONE, bar.getVisibility());
        longPress(0, 7);
        click(R.id.ll_cancel);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(0, grid().getCheckedItemCount());
        controller.pause().stop().destroy();
        launch(); // the saved list must not bring the deleted file back
        assertEquals(Arrays.asList("bravo.MKV", "alpha.mp4"), names());
    }

    @Test
    public void multiSelectInLoveListDeletesOnlyTheLovedFilesShown() {
        start();
        allFilesAccess();
        longPress(1, 0); // charlie and alpha are loved
        longPress(2, 0);
        click(R.id.title_tx);
        pick(ShadowAlertDialog.getLatestAlertDialog(), 2);
        // In the love list, row 0 is charlie, newer than alpha, and it is the only row checked.
        longPress(0, 7);
        click(R.id.ll_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        Waits.until(() -> names().size() == 1);
        assertFalse(new File(dir, "charlie.avi").exists());
        assertEquals(Arrays.asList("alpha.mp4"), names());
        longPress(0, 7);
        click(R.id.ll_select_all);
        click(R.id.ll_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        Waits.until(() -> names().isEmpty());
        assertFalse(new File(dir, "alpha.mp4").exists());
        // Select all in the love list covers only loved files, so bravo, never loved, survives.
        assertTrue(new File(dir, "bravo.MKV").exists());
    }

    @Test
    public void openStorageAsksAndGrantRescans() throws Exception {
        // The media permission is not granted here, so the open-storage button is shown.
        launch();
        View open = activity().findViewById(R.id.rb_open_store);
        assertEquals(View.VISIBLE, open.getVisibility());
        open.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("申请读取文件存储权限", shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        String[] wanted = shadowOf(activity()).getLastRequestedPermission().requestedPermissions;
        // The app asks for READ_MEDIA_VIDEO alone.
        assertEquals(Arrays.asList("android.permission.READ_MEDIA_VIDEO"), Arrays.asList(wanted));
        // The first scan must finish before the grant, so the rescan below is a separate run.
        Waits.until(() -> "扫描完毕".equals(loading()));
        file("delta.mp4", 10, 5);
        shadowOf(app).grantPermissions(wanted);
        // A granted result for request code 1 must trigger a rescan that finds all four videos,
        // including delta, which was added after the first scan.
        activity().onRequestPermissionsResult(1, wanted, new int[]{PackageManager.PERMISSION_GRANTED});
        Waits.until(() -> names().size() == 4);
        assertEquals(View.GONE, open.getVisibility());
        assertEquals(View.GONE, activity().findViewById(R.id.rl_no_file).getVisibility());
    }

    private void start() {
        // The media permission is granted before launch, so the scan runs at once.
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_VIDEO");
        launch();
        Waits.until(() -> "扫描完毕".equals(loading()));
    }

    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs main-thread work still queued after setup.
        ShadowLooper.idleMainLooper();
    }

    private void allFilesAccess() {
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
    }

    /** The op the settings switch for all-files access sets; DEFAULT falls back to the unheld permission. */
    private void allFilesAccess(int mode) {
        ShadowEnvironment.addExternalDir("sd");
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    /** Long-press row i of the grid and choose item of video_long_items. */
    private void longPress(int i, int item) {
        // Calls the long-click listener directly with position and id both set to i. The menu it
        // opens is an androidx AlertDialog, not the platform one, hence the cast.
        grid().getOnItemLongClickListener().onItemLongClick(grid(), row(i), i, i);
        pick((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog(), item);
    }

    private void rename(int i, String name) {
        // Clears earlier toasts, so a check after the rename sees only what this rename showed.
        ShadowToast.reset();
        longPress(i, 2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.rename_edit)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void pick(Dialog dialog, int row) {
        // Handles both the platform and the androidx AlertDialog, since they share no common list
        // accessor.
        ListView list = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView()
                : ((androidx.appcompat.app.AlertDialog) dialog).getListView();
        // A null view is enough, with position and id both equal to row.
        list.performItemClick(null, row, row);
        ShadowLooper.idleMainLooper();
    }

    private void click(int id) {
        activity().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private View row(int i) {
        // Builds a fresh row view from the adapter instead of looking for an attached child.
        return grid().getAdapter().getView(i, null, grid());
    }

    private String loading() {
        return text(activity().getWindow().getDecorView(), R.id.tv_loading);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("config", 0);
    }

    private static String repeat(char c, int n) {
        // A new char array is filled with '\0', and each of those characters is replaced by c.
        return new String(new char[n]).replace('\0', c);
    }

    private MainActivity activity() {
        return controller.get();
    }

    private GridView grid() {
        return activity().findViewById(R.id.lv_video);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid().getCount(); i++) {
            // The grid's items are File objects, and only their names are compared.
            names.add(((File) grid().getItemAtPosition(i)).getName());
        }
        return names;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void file(String name, int size, int day) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        // Each day offset gives a file its own date, T0 + day * DAY. Because DAY is a long, the
        // multiplication is done in long.
        f.setLastModified(T0 + day * DAY);
    }
}
