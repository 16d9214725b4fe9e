/*
 * Lists video files found on device storage in a grid and keeps three File lists, local, loved and
 * secret, each stored as JSON in the "config" SharedPreferences. The mode field picks which list
 * is shown; entering secret mode first passes a gesture screen started with
 * startActivityForResult. Scanning, deleting, renaming, locking and multi-delete run on worker
 * threads that post Message codes to mHandler, whose dispatchMessage updates the lists and calls
 * saveAndNotice to store and redraw them. initView must run before initData, because initData uses
 * the views and the mode that initView sets up.
 */
package com.dorbevik.linksoft.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorbevik.linksoft.R;
import com.dorbevik.linksoft.db.SettingParameter;
import com.dorbevik.linksoft.gesture.GestureEditActivity;
import com.dorbevik.linksoft.gesture.GestureVerifyActivity;
import com.dorbevik.linksoft.util.AppFrontBackListenerUtils;
import com.dorbevik.linksoft.util.Const;
import com.dorbevik.linksoft.util.FileEnDecryptManager;
import com.dorbevik.linksoft.util.FileSorter;
import com.dorbevik.linksoft.util.FileUtils;
import com.dorbevik.linksoft.util.IntentUtils;
import com.dorbevik.linksoft.util.LoadImage;
import com.dorbevik.linksoft.util.PermissionVerifyListenerUtils;
import com.dorbevik.linksoft.util.Pref;
import com.dorbevik.linksoft.util.SortListenerUtils;
import com.dorbevik.linksoft.util.TagUtil;
import com.dorbevik.linksoft.util.TimeUtil;
import com.dorbevik.linksoft.util.Util;
import com.dorbevik.linksoft.widget.CustomDialog;
import com.dorbevik.linksoft.widget.PayDialog;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.interfaces.OnSelectListener;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class VideoListFragment extends BaseFragment implements SortListenerUtils.SortChangeListener, View.OnClickListener, AppFrontBackListenerUtils.AppFrontBackListener,
        PermissionVerifyListenerUtils.PermissionVerifyListener{

    /**
     * lv_video shows the local or loved list through videoAdapter, and lv_secret_video shows
     * secretList through secretAdapter; updateListView keeps exactly one of them visible.
     */
    private GridView lv_video;
    private GridView lv_secret_video;
    private Button btn_refresh,btn_refresh_2;
    private TextView title_tx;
    public ViewGroup adGDTLayout,adGDTLayout_top;
    private Animation anim;
    private SimpleDateFormat sdf;
    private Calendar cal;
    private VideoAdapter videoAdapter;
    private SecretAdapter secretAdapter;
    private Context context;
    private LoadImage loadImage;
    /**
     * The scanned local videos; videoAdapter normally holds this same list object, which is why it
     * is cleared and refilled in place rather than replaced.
     */
    private List<File> videoInfos;
    /**
     * Paths of music files met during a scan, saved as "music_list" JSON; this fragment never
     * shows them.
     */
    private List<String> musicList;
    private List<File> musicInfos;
    /**
     * secretList and loveList start empty and are filled from preferences in initData;
     * checkisSecret and checkisLove match entries by path.
     */
    private List<File> secretList = new ArrayList<>();
    private List<File> loveList = new ArrayList<>();
    /**
     * Row chosen in the sort dialog, saved under "Index" next to "SortMode".
     */
    private int index;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private Gson gson;
    /**
     * Every video path reported during a scan, joined with "***"; getFiles posts a file only when
     * its path is not already a substring of this text, and refreshList resets it so a rescan
     * finds everything again.
     */
    private String hasGotPath = "***";
    private LinearLayout ll_path;
    private Button rb_open_store;
    private JCVideoPlayerStandard player;
    RelativeLayout rl_no_file;
    private TextView tv_loading;
    private DecryptProgressThread mDecryptThread;
    /**
     * Chosen from the arguments in initView, the title menu, or a passed gesture check in
     * onActivityResult.
     */
    private int mode = NORMAL_MODE;
    public static final int NORMAL_MODE = 0;
    public static final int SERCET_MODE = 1;
    public static final int LOVE_MODE = 2;
    /**
     * True by default; when false the top bar is hidden and the path row appears in normal mode
     * only.
     */
    private boolean isShowBar = true;
    private RelativeLayout rl_bar;
    private LinearLayout mLlEditBar;
    /**
     * Set by RENAME_SUCCESS before its rescan so each DATA_CHANGE appends without saving or
     * redrawing; SCAN_SUCCESS clears it.
     */
    private boolean isReNameRefresh = false;
    private DelProgressThread mDelThread;
    private RenameProgressThread mRenameThread;
    /**
     * Files checked in multi-select mode; removal from it and from the lists uses File.equals,
     * which compares paths.
     */
    private List<File> mCheckedData = new ArrayList<>();
    /**
     * Keys are positions in the list the grid shows. It is shared with the VideoAdapter.
     */
    private SparseBooleanArray stateCheckedMap = new SparseBooleanArray();
    /**
     * True means the next select-all press checks every row; each press flips it.
     */
    private boolean isSelectedAll = true;
    /**
     * While true, a tap on the grid toggles that row's checkbox instead of playing the file.
     */
    private boolean isMultiSelected = false;
    private MultiDelProgressThread mMultiDelThread;
    private boolean isVerPermission = true;
    private FileEnDecryptManager fileEnDecryptManager;


    /**
     * With no arguments initView keeps the field defaults: normal mode with the top bar shown.
     */
    public static VideoListFragment newInstance(){
        return new VideoListFragment();
    }

    /**
     * initView reads these two arguments back under the keys "mode" and "isShowBar".
     */
    static VideoListFragment newInstance(int mode, boolean isShowBar) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        bundle.putBoolean("isShowBar", isShowBar);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reached through SortListenerUtils, where initData registers this fragment; the sort dialog
     * has already saved the choice, so this only stores it in the fields and re-sorts the current
     * list.
     */
    @Override
    public void onSortChange(int sortMode,boolean sortUp) {
        TagUtil.showToast("排序模式生效");
        this.sortMode = sortMode;
        this.sortUp = sortUp;
        showSortModeChangeList();
    }

    /**
     * commit writes synchronously before returning. The secret list always redraws; the local and
     * loved lists redraw only when changeAdapter is true, which also points videoAdapter at that
     * list. For example ADD_LOVE_SUCCESS calls this with LOVE_MODE and false, so the loved list is
     * saved while the grid stays on the local list.
     */
    private void saveAndNotice(int listKind, boolean changeAdapter){
        if (listKind == SERCET_MODE){

            secretAdapter.notifyDataSetChanged();
            editor.putString("secret_video_list",gson.toJson(secretList));
            editor.commit();
        }else if (listKind == NORMAL_MODE){
            if (changeAdapter){
                videoAdapter.setList(videoInfos);
                videoAdapter.notifyDataSetChanged();
            }
            editor.putString("video_list",gson.toJson(videoInfos));
            editor.commit();
        }else if (listKind == LOVE_MODE){
            if (changeAdapter){
                videoAdapter.setList(loveList);
                videoAdapter.notifyDataSetChanged();
            }
            editor.putString("love_video_list",gson.toJson(loveList));
            editor.commit();
        }
    }

    /**
     * 显示切换排序模式的列表
     */
    private void showSortModeChangeList(){
        // Only the list of the current mode is sorted: it is copied to an array, sorted, and
        // copied back into the same list object so the adapters that hold it see the new order.
        if (this.mode == SERCET_MODE) {
            if (secretList!=null){
                File[] files = secretList.toArray(new File[secretList.size()]);
                fileSortMode(files);
                secretList.clear();
                for (File f : files) {
                    secretList.add(f);
                }
            }
        }else if (this.mode == NORMAL_MODE){
            if (videoInfos!=null){
                File[] files = videoInfos.toArray(new File[videoInfos.size()]);
                fileSortMode(files);
                videoInfos.clear();
                for (File f : files) {
                    videoInfos.add(f);
                }
            }
        }else if (this.mode == LOVE_MODE){
            if (loveList!=null){
                File[] files = loveList.toArray(new File[loveList.size()]);
                fileSortMode(files);
                loveList.clear();
                for (File f : files) {
                    loveList.add(f);
                }
            }
        }
        // Saves the newly ordered list and redraws the grid with it.
        saveAndNotice(this.mode,true);
    }

    /**
     * 刷新列表
     * @param notifyChanged 是否发布数据改变通知
     */
    public void refreshList(boolean notifyChanged){
        // Does nothing in secret or loved mode. Resetting hasGotPath lets every file be found
        // again, and each one comes back into videoInfos through DATA_CHANGE.
        if(mode != SERCET_MODE && mode != LOVE_MODE){
            videoInfos.clear();
            if (notifyChanged) {
                videoAdapter.notifyDataSetChanged();
            }
            hasGotPath = "***";
            scanVideos();
        }
    }

    protected void refreshAD() {
    }

    /**
     * Only assigns the field; nothing is redrawn. initView overwrites it when arguments are
     * present, and initData chooses the adapter's list from it.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Finds the views, wires the edit-bar buttons to onClick, applies the arguments, and registers
     * with PermissionVerifyListenerUtils, from which onDestroy unregisters. Without storage
     * permission the open-store button and the empty panel are shown.
     */
    @Override
    protected void initView(View baseView, Bundle savedInstanceState) {
        tv_loading = baseView.findViewById(R.id.tv_loading);
        lv_video = baseView.findViewById(R.id.lv_video);
        title_tx = baseView.findViewById(R.id.title_tx);
        lv_secret_video = baseView.findViewById(R.id.lv_secret_video);
        btn_refresh = baseView.findViewById(R.id.btn_refresh);
        btn_refresh_2 = baseView.findViewById(R.id.btn_refresh_2);
        adGDTLayout= baseView.findViewById(R.id.ad_layout);
        adGDTLayout_top= baseView.findViewById(R.id.ad_layout2);
        rl_bar = baseView.findViewById(R.id.rl_bar);
        ll_path = baseView.findViewById(R.id.ll_path);
        rb_open_store = baseView.findViewById(R.id.rb_open_store);
        player = baseView.findViewById(R.id.player_jc_video);
        rl_no_file = baseView.findViewById(R.id.rl_no_file);
        mLlEditBar = baseView.findViewById(R.id.ll_edit_bar);
        rb_open_store.setOnClickListener(this);
        baseView.findViewById(R.id.ll_cancel).setOnClickListener(this);
        baseView.findViewById(R.id.ll_delete).setOnClickListener(this);
        baseView.findViewById(R.id.ll_inverse).setOnClickListener(this);
        baseView.findViewById(R.id.ll_select_all).setOnClickListener(this);
        // Multiple choice mode lets setItemChecked record several checked positions for
        // multi-select.
        lv_video.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
        player.setVisibility(View.GONE);
        fileEnDecryptManager = FileEnDecryptManager.getInstance();

        // Arguments override the field defaults; without arguments mode stays NORMAL_MODE and the
        // bar stays shown.
        if (getArguments() != null){
            mode = getArguments().getInt("mode");
            isShowBar = getArguments().getBoolean("isShowBar");
        }
        // The path row shows only when the bar is hidden and the fragment is in normal mode.
        if (isShowBar){
            rl_bar.setVisibility(View.VISIBLE);
            ll_path.setVisibility(View.GONE);
        }else {
            rl_bar.setVisibility(View.GONE);
            if (mode == NORMAL_MODE){
                ll_path.setVisibility(View.VISIBLE);
            }else {
                ll_path.setVisibility(View.GONE);
            }
        }
        PermissionVerifyListenerUtils.getInstance(getActivity()).addListener(this);
        isVerPermission = Pref.getBooleanDefTrue("isVerPermission",getActivity());
        setTTBannerADView(adGDTLayout);
        if (verifyStoragePermissions(getActivity(),false)){
            rb_open_store.setVisibility(View.GONE);
            rl_no_file.setVisibility(View.GONE);
        }else {
            rb_open_store.setVisibility(View.VISIBLE);
            rl_no_file.setVisibility(View.VISIBLE);
        }
    }

    //repair new feature android13 of premissions
    private static String[] PERMISSIONS_STORAGE_33 = {
            "android.permission.READ_MEDIA_VIDEO"

    };

    /**
     * Request code handed to requestPermissions; because the call goes through the activity, the
     * grant result goes to the activity.
     */
    private final static int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };

    /**
     * Checks a single permission: READ_MEDIA_VIDEO on API 33 and above, otherwise the second
     * entry, WRITE_EXTERNAL_STORAGE. Returns false when it is denied, showing the request dialog
     * first if needPer is true, and true when it is granted or when the check throws, because the
     * catch falls through to the final return.
     */
    public static boolean verifyStoragePermissions(Activity activity,boolean needPer) {
        // Check if we have read or write permission
        int permission = 0;
        try {
            if (Build.VERSION.SDK_INT >= 33){
                permission = ActivityCompat.checkSelfPermission(activity,
                        PERMISSIONS_STORAGE_33[0]);
            }else {
                permission = ActivityCompat.checkSelfPermission(activity,
                        PERMISSIONS_STORAGE[1]);
            }
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                if (needPer) {
                    showRequestPermissionDialog(activity);
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The positive button records the refusal under "isVerPermission"; the negative button asks
     * for the permission set that matches the device's API level.
     */
    private static void showRequestPermissionDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("申请读取文件存储权限");
        builder.setMessage("本软件是影音播放器，扫描本地的视频文件需要向您申请开通读取文件权限，如果拒绝将无法扫描本地视频文件，也就无法享受到视频文件加密解密等功能");
        builder.setPositiveButton("仍然拒绝", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Pref.saveBoolean("isVerPermission",false,activity);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("申请开通", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (Build.VERSION.SDK_INT >= 33) {
                    ActivityCompat.requestPermissions(activity,
                            PERMISSIONS_STORAGE_33,
                            REQUEST_EXTERNAL_STORAGE);
                }else {
                    ActivityCompat.requestPermissions(activity,
                            PERMISSIONS_STORAGE,
                            REQUEST_EXTERNAL_STORAGE);
                }
            }
        });
        builder.show();
    }
    /**
     * Shows nothing below API 30 or when all-files access is already granted. The settings screen
     * is started from the activity with code 1024, so its result does not reach this fragment's
     * onActivityResult; the caller has already returned and the user must repeat the action.
     */
    private static void showRequestManageDialog(Activity activity) {
        if (Build.VERSION.SDK_INT >= 30) {
            if (Environment.isExternalStorageManager()) {
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builder.setTitle("申请管理所有文件权限");
                builder.setMessage("本软件是影音播放器，本功能需要申请管理所有文件权限，如果拒绝将无法使用该功能");
                builder.setPositiveButton("不申请", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("申请开通", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                        // The "package:" URI opens the all-files access page for this app alone.
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivityForResult(intent,1024);
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Called through PermissionVerifyListenerUtils; rescans storage and hides the permission
     * prompts.
     */
    @Override
    public void onVerfiyPermissionSuccess() {
        TagUtil.TagDebug("onVerfiyPermissionSuccess");
        refreshList(true);
        rb_open_store.setVisibility(View.GONE);
        rl_no_file.setVisibility(View.GONE);
    }

    /**
     * Remembers the refusal so it can be read from preferences later.
     */
    @Override
    public void onVerfiyPermissionFail(Context context) {
        Pref.saveBoolean("isVerPermission",false,getActivity());
    }

    /**
     * Shows the grid for the current mode and sets its title. Secret mode leaves multi-select and
     * hands secretList to openLockAll; the other modes hand it to lockAll. Loved mode also shows a
     * hint when its list is empty.
     */
    private void updateListView(){
        if (mode == SERCET_MODE){
            lv_video.setVisibility(View.GONE);
            lv_secret_video.setVisibility(View.VISIBLE);
            title_tx.setText("私密视频 ");
            cancel();
            fileEnDecryptManager.openLockAll(secretList);
        }else if (mode == NORMAL_MODE){
            videoAdapter.setList(videoInfos);
            videoAdapter.notifyDataSetChanged();
            lv_video.setVisibility(View.VISIBLE);
            lv_secret_video.setVisibility(View.GONE);
            title_tx.setText("本地视频 ");
            fileEnDecryptManager.lockAll(secretList);
        }else if (mode == LOVE_MODE){
            videoAdapter.setList(loveList);
            videoAdapter.notifyDataSetChanged();
            lv_video.setVisibility(View.VISIBLE);
            lv_secret_video.setVisibility(View.GONE);
            title_tx.setText("我喜欢的");
            cancel();
            fileEnDecryptManager.lockAll(secretList);
            if (loveList!=null && loveList.size() == 0){
                TagUtil.showLongToast("您还没添加你喜欢的视频，快去本地视频添加吧");
            }
        }
    }
    /**
     * Loaded in initData from "SortMode" and "SortUp"; the defaults are MODIFIED_SORT_MODE, since
     * DEFAULT_SORT_MODE has the same value, with sortUp false.
     */
    private int sortMode;
    private boolean sortUp;
    public static final int DEFAULT_SORT_MODE = 2;
    /**
     * The sort dialog stores the chosen R.array.sort_by row as sortMode, so these values match its
     * row positions.
     */
    private static final int NAME_SORT_MODE = 0;
    private static final int SIZE_SORT_MODE = 1;
    private static final int MODIFIED_SORT_MODE = 2;
    private static final int RANDOM_SORT_MODE = 3;

    /**
     * Builds the shared helpers and both adapters, sets the grid listeners, restores the saved
     * lists, and either reuses the stored local list or starts a scan. It registers with
     * SortListenerUtils and AppFrontBackListenerUtils; onDestroy removes both.
     */
    @Override
    protected void initData() {
        videoInfos = new ArrayList<>();
        SortListenerUtils.getInstance(getActivity()).addListener(this);
        AppFrontBackListenerUtils.getInstance(getActivity()).addListener(this);
        context = getActivity();
        anim = AnimationUtils.loadAnimation(context, R.anim.round_loading);
        sdf = new SimpleDateFormat("yyyy/MM/dd");
        cal = Calendar.getInstance();
        sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = sp.edit();
        gson = new Gson();
        musicList = new ArrayList<>();
        loadImage = LoadImage.getInstance();
        sortMode = sp.getInt("SortMode", DEFAULT_SORT_MODE);
        sortUp = sp.getBoolean("SortUp", false);
        // In loved mode the adapter is made with its own empty check map, not the shared
        // stateCheckedMap.
        if (mode == LOVE_MODE){
            videoAdapter = new VideoAdapter(loveList);
        }else {
            videoAdapter = new VideoAdapter(videoInfos,stateCheckedMap);
        }
        lv_video.setAdapter(videoAdapter);
        secretAdapter = new SecretAdapter();
        lv_secret_video.setAdapter(secretAdapter);
        initListener();
        lv_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (isMultiSelected) {
                    updateCheckBoxStatus(view, i);
                } else {
                    // Each grid item is a File, so its path is what gets played.
                    String url = ((File) adapterView.getItemAtPosition(i)).getPath();
                    doPlay(url);
                }
            }
        });

        lv_secret_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String url = ((File) adapterView.getItemAtPosition(i)).getPath();
                doPlay(url);
            }
        });

        // Menu rows map to the ACTION_* values; returning true stops the long press from also
        // firing a click.
        lv_video.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                androidx.appcompat.app.AlertDialog.Builder longDialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                // Captured once so the dialog callback acts on the file that was pressed.
                final File videoInfo = (File) adapterView.getItemAtPosition(i);
                longDialog.setItems(R.array.video_long_items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case ACTION_ADD_LOVE:
                                actionLove(videoInfo, i);
                                break;
                            case ACTION_DEL:
                                // Files on the secret list cannot be deleted, renamed or played
                                // from here; those actions belong to the secret grid.
                                if(checkisSecret(videoInfo)){
                                    TagUtil.showToast("请到私密视频列表删除");
                                    break;
                                }
                                actionDel(videoInfo.getPath(), i);
                                break;
                            case ACTION_RENAME:
                                if(checkisSecret(videoInfo)){
                                    TagUtil.showToast("请到私密视频先解除加锁");
                                    break;
                                }
                                showRenameDialog(videoInfo.getPath(), i);
                                break;
                            case ACTION_ADDKEY:
                                if(checkisSecret(videoInfo)){
                                    TagUtil.showToast("该视频已经加密了");
                                    break;
                                }
                                // PREF_SETTED_KEY true means a gesture password exists; otherwise
                                // the setup screen opens with code 101 and the file stays unlocked
                                // until the user tries again.
                                if (Pref.getBooleanDefFalse(PREF_SETTED_KEY,getActivity())){
                                    actionDecrypt(videoInfo.getPath(), i);
                                }else {
                                    startActivityForResult(new Intent(getActivity(),
                                            GestureEditActivity.class),  101);
                                }
                                break;
                            case ACTION_SMALL_PLAY:
                                if(checkisSecret(videoInfo)){
                                    TagUtil.showToast("请到私密视频播放");
                                    break;
                                }
                                if (!TextUtils.isEmpty(videoInfo.getPath())) {
                                    //1.设置路径
                                    player.setUp(videoInfo.getPath(), 1, "");
                                    JCVideoPlayer.startFullscreen(
                                            getActivity(), JCVideoPlayerStandard.class, videoInfo.getPath(), "");
                                    //2.播放
                                    player.startButton.performClick();
                                    player.setVisibility(View.VISIBLE);
                                }
                                break;
                            case ACTION_SHOW_DETAIL:
                                showFileDetailDialog(videoInfo);
                                break;
                            case ACTION_SHARE:
                                IntentUtils.shareVideo(getActivity(),videoInfo,videoInfo.getName());
                                break;
                            // Enters multi-select, and the pressed row becomes the first checked
                            // one.
                            case ACTION_MultiSelect:
                                isMultiSelected = true;
                                mLlEditBar.setVisibility(View.VISIBLE);
                                videoAdapter.setShowCheckBox(true);
                                updateCheckBoxStatus(view, i);
                                break;
                            default:
                                break;
                        }
                    }
                });
                longDialog.show();
                return true;
            }
        });

        // The secret grid's menu has three rows: play, delete, unlock.
        lv_secret_video.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                androidx.appcompat.app.AlertDialog.Builder longDialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                final File videoInfo = (File) adapterView.getItemAtPosition(i);
                longDialog.setItems(R.array.secret_video_long_items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case ACTION_PLAY:doPlay(videoInfo.getPath()); break;
                            case ACTION_DEL:actionDel(videoInfo.getPath(),i);break;
                            case ACTION_CANCEL_KEY:
                                // The entry leaves the secret list only when the file is unlocked.
                                Message msg = mHandler.obtainMessage();
                                msg.what = fileEnDecryptManager.canOpenLockSuccess(videoInfo.getPath())
                                        ? CANCEL_KEY_SUCCESS : CANCEL_KEY_FAIL;
                                msg.obj = i;
                                msg.sendToTarget();
                                break;
                            default:break;
                        }
                    }
                });
                longDialog.show();
                return true;
            }
        });

        // Each value is null when that list was never saved.
        String videoInfosStr = sp.getString("video_list", null);
        String loveStr = sp.getString("love_video_list", null);
        String secretListStr = sp.getString("secret_video_list", null);
        TagUtil.TagDebug("loveStr = " + loveStr);
        TagUtil.TagDebug("secretListStr = " + loveStr);
        TagUtil.TagDebug("videoInfosStr = " + loveStr);
        // The secret list is restored first and its grid notified at once.
        if (!TextUtils.isEmpty(secretListStr)){
            List<File> tempList = gson.fromJson(secretListStr, new TypeToken<List<File>>() {
            }.getType());
            secretList.addAll(tempList);
            secretAdapter.notifyDataSetChanged();
        }
        if (!TextUtils.isEmpty(loveStr)){
            List<File> tempList = gson.fromJson(loveStr, new TypeToken<List<File>>() {
            }.getType());
            loveList.addAll(tempList);
        }
        // The stored local list is used only when its text contains "path"; an empty list saved as
        // "[]" leads to a fresh scan instead. On the stored path the label is set through SCAN_DIR
        // and no scan runs until a refresh button is pressed.
        if (!TextUtils.isEmpty(videoInfosStr) && videoInfosStr.contains("path")){
            List<File> tempList = gson.fromJson(videoInfosStr, new TypeToken<List<File>>() {
            }.getType());
            videoInfos.addAll(tempList);
            videoAdapter.setList(videoInfos);
            videoAdapter.notifyDataSetChanged();
            Message msg = mHandler.obtainMessage();
            msg.what = SCAN_DIR;
            msg.obj = "已扫描";
            msg.sendToTarget();
        } else {

            scanVideos();//获取视频
        }
        // Clears check state for every restored position before the first redraw.
        setStateCheckedMap(false);
        // Runs after the lists load so the title, visible grid and lock calls apply to the
        // restored data.
        updateListView();
        btn_refresh.setOnClickListener(this);
        btn_refresh_2.setOnClickListener(this);
        title_tx.setOnClickListener(this);
    }

    /**
     * Keeps four things in step for position i: the CheckBox, the GridView checked state,
     * stateCheckedMap and mCheckedData. The position indexes the list shown in the grid.
     */
    private void updateCheckBoxStatus(View view, int i) {
        // The tag is the holder getView stored on the row view.
        VideoAdapter.NumViewHolder holder = (VideoAdapter.NumViewHolder) view.getTag();
        holder.checkBox.toggle();
        lv_video.setItemChecked(i, holder.checkBox.isChecked());
        stateCheckedMap.put(i, holder.checkBox.isChecked());
        if (holder.checkBox.isChecked()) {
            mCheckedData.add(videoAdapter.getItem(i));
        } else {
            mCheckedData.remove(videoAdapter.getItem(i));
        }
        videoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_tx:
                showXpopup(v);
                break;
            case R.id.btn_refresh:
            case R.id.btn_refresh_2:
                verifyStoragePermissions(getActivity(),false);
                refreshList(true);
                break;
            case R.id.rb_open_store:
                verifyStoragePermissions(getActivity(),true);
                break;
            case R.id.ll_cancel:
                cancel();
                break;
            case R.id.ll_delete:
                delete();
                break;
            case R.id.ll_inverse:
                inverse();
                break;
            case R.id.ll_select_all:
                selectAll();
                break;
        }
    }

    /**
     * Leaves multi-select: clears the check map and grid state, hides the edit bar, and redraws
     * rows without checkboxes.
     */
    private void cancel() {
        isMultiSelected = false;
        setStateCheckedMap(false);
        mLlEditBar.setVisibility(View.GONE);
        videoAdapter.setShowCheckBox(false);
        videoAdapter.notifyDataSetChanged();
    }

    /**
     * Covers positions 0 to videoInfos.size() - 1 in both the shared map and the GridView's own
     * checked state.
     */
    private void setStateCheckedMap(boolean defValue){
        for (int i = 0; i < videoInfos.size(); i++) {
            stateCheckedMap.put(i, defValue);
            lv_video.setItemChecked(i, defValue);
        }
    }

    private void delete() {
        // On API 30 and above, all-files access is asked for first; then an empty selection is
        // refused; only then is the deletion confirmed.
        if (Build.VERSION.SDK_INT >= 30){
            if (!Environment.isExternalStorageManager()) {
                showRequestManageDialog(getActivity());
                return;
            }
        }
        if (mCheckedData.size()==0){
            Toast.makeText(getActivity(),"您还没有选中任何数据！",Toast.LENGTH_SHORT).show();
        }else {
            final CustomDialog dialog = new CustomDialog(getActivity());
            dialog.show();
            dialog.setHintText("是否删除？");
            dialog.setLeftButton("取消",new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setRightButton("确定",new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doMultiDel();
                    dialog.dismiss();
                }
            });
        }
    }
    /**
     * 反选
     */
    private void inverse() {
        // The selection is rebuilt from scratch. Positions with no key read as false and so become
        // checked; for example with 4 rows and rows 0 and 2 checked, afterwards rows 1 and 3 are
        // checked and mCheckedData holds their two files.
        mCheckedData.clear();
        for (int i = 0; i < videoAdapter.getCount(); i++) {
            if (stateCheckedMap.get(i)){
                stateCheckedMap.put(i, false);
            }else {
                stateCheckedMap.put(i, true);
                mCheckedData.add(videoAdapter.getItem(i));
            }
            lv_video.setItemChecked(i, stateCheckedMap.get(i));
        }
        videoAdapter.notifyDataSetChanged();
    }

    /**
     * 全选/全不选
     */
    private void selectAll() {
        // The first press checks every row and fills mCheckedData; the next press clears both.
        mCheckedData.clear();
        if (isSelectedAll) {
            setStateCheckedMap(true);
            isSelectedAll = false;
            // videoAdapter.list is the list the grid is showing, so the checked files match the
            // visible rows.
            mCheckedData.addAll(videoAdapter.list);
        }else {
            setStateCheckedMap(false);
            isSelectedAll = true;
        }
        videoAdapter.notifyDataSetChanged();
    }

    private void showXpopup(View view) {
        new XPopup.Builder(getContext()).hasShadowBg(false).popupAnimation(PopupAnimation.ScrollAlphaFromTop)
                .isCenterHorizontal(true).atView(view)
                .asAttachList(new String[]{"本地视频", "私密视频", "我喜欢的", "排序模式"},
                        new int[]{R.mipmap.top_home, R.mipmap.ic_fire_normal, R.mipmap.ic_menu_love, R.mipmap.top_rank},
                        new OnSelectListener() {
                    public void onSelect(int position, String text) {
                        // Rows: 0 local list, 1 secret list, 2 loved list, 3 sort dialog.
                        switch (position) {
                            case 0:
                                mode = NORMAL_MODE;
                                updateListView();
                                break;
                            case 1:
                                // Already in secret mode, nothing happens; otherwise the mode only
                                // changes when onActivityResult gets a passed check with code 200.
                                if (mode == SERCET_MODE){
                                    return;
                                }
                                if (Pref.getBooleanDefFalse(PREF_SETTED_KEY,getActivity())){
                                    startActivityForResult(new Intent(getActivity(),
                                            GestureVerifyActivity.class), 200);
                                }else {
                                    startActivityForResult(new Intent(getActivity(), GestureEditActivity.class), 100);
                                }
                                break;
                            case 2:
                                mode = LOVE_MODE;
                                updateListView();
                                if (loveList!=null && loveList.size() == 0){
                                    TagUtil.showLongToast("您还没添加你喜欢的视频，快去本地视频添加吧");
                                }
                                break;
                            case 3:
                                showSortModeDialog();
                                break;
                            default:break;
                        }
                    }
        }).show();
    }

    /**
     * The preselected row comes from "Index", defaulting to DEFAULT_SORT_MODE. Tapping a row only
     * updates sortMode and index; the ascending and descending buttons save "SortUp", "SortMode"
     * and "Index" and hand the choice to SortListenerUtils.addSortChange, where this fragment is
     * registered as a listener.
     */
    private void showSortModeDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("排序模式");
        builder.setCancelable(true);
        index = sp.getInt("Index", DEFAULT_SORT_MODE);
        builder.setSingleChoiceItems(R.array.sort_by, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sortMode = which;
                index = which;
            }
        });
        builder.setPositiveButton("升序", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean("SortUp",true);
                edit.putInt("SortMode",sortMode);
                edit.putInt("Index",index);
                edit.commit();
                SortListenerUtils.getInstance(getActivity()).addSortChange(sortMode,true);
            }
        });
        builder.setNegativeButton("降序", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean("SortUp",false);
                edit.putInt("SortMode",sortMode);
                edit.putInt("Index",index);
                edit.commit();
                SortListenerUtils.getInstance(getActivity()).addSortChange(sortMode, false);
            }
        });
        builder.create();
        builder.create().show();
    }

    private void doPlay(String url){

        // Outside secret mode, an existing file that is on the secret list is refused with a
        // toast; in secret mode any path plays.
        if (!TextUtils.isEmpty(url) && mode != SERCET_MODE){
            File video = new File(url);
            if (video.isFile() && checkisSecret(video)){
                TagUtil.showLongToast("该视频为私密视频，请切换到私密视频才能播放");
                return;
            }
        }
        if (!TextUtils.isEmpty(url)) {
            // The inline player is set up, a fullscreen player is started for the same path, and
            // its start button is clicked so playback begins without another tap.
            player.setUp(url, 1, "");
            JCVideoPlayer.startFullscreen(
                    getActivity(), JCVideoPlayerStandard.class, url, "");
            player.startButton.performClick();
            player.startWindowFullscreen();
            player.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes by File equality, which compares paths, from the local and love lists, then clears
     * all check state.
     */
    private void beSureDelete(){
        videoInfos.removeAll(mCheckedData);
        saveAndNotice(NORMAL_MODE,false);
        loveList.removeAll(mCheckedData);
        saveAndNotice(LOVE_MODE,false);
        setStateCheckedMap(false);
        mCheckedData.clear();
        videoAdapter.notifyDataSetChanged();
        Toast.makeText(getActivity(),"删除成功",Toast.LENGTH_SHORT).show();
    }

    private void doMultiDel(){
        mMultiDelThread = new MultiDelProgressThread();
        mMultiDelThread.start();
    }

    /**
     * On API 30 and above all-files access is required first. The position travels with the thread
     * so the handler can remove the entry by index.
     */
    private void actionDel(String path,int index){
        if (Build.VERSION.SDK_INT >= 30){
            if (!Environment.isExternalStorageManager()) {
                showRequestManageDialog(getActivity());
                return;
            }
        }
        mDelThread = new DelProgressThread();
        mDelThread.setPath(path);
        mDelThread.setIndex(index);
        mDelThread.start();
    }
    private void actionDecrypt(String path,int index){
        // A non-VIP user may keep at most 10 secret videos: with 10 already listed the 11th is
        // refused and the pay dialog opens.
        if (!new SettingParameter().getIsVip() && secretList!=null && secretList.size() >= 10){
                TagUtil.showToast("普通用户只能免费添加10个私密视频");
                showVipDialog();
            return;
        }
        mDecryptThread = new DecryptProgressThread();
        mDecryptThread.setPath(path);
        mDecryptThread.setIndex(index);
        mDecryptThread.start();
    }
    private void actionLove(File videoInfo,int index){
        // Normal mode adds the file unless its path is already loved; loved mode removes the entry
        // at index; secret mode does nothing. Both changes go through mHandler.
        if (mode == NORMAL_MODE && checkisLove(videoInfo)){
            TagUtil.showToast("该视频已经添加到我喜欢的了");
            return;
        }
        Message msg;
        if (mode == NORMAL_MODE){
            msg = mHandler.obtainMessage();
            msg.what = ADD_LOVE_SUCCESS;
            msg.obj = videoInfo;
            msg.sendToTarget();
        }else if (mode == LOVE_MODE){
            msg = mHandler.obtainMessage();
            msg.what = CANCEL_LOVE_SUCCESS;
            msg.obj = index;
            msg.sendToTarget();
        }
    }
    /**
     * The index is handed to the thread; the handler finds the entries by the old path instead.
     */
    private void actionRename(String oldPath,String newPath,int index){
        mRenameThread = new RenameProgressThread();
        mRenameThread.setOldPath(oldPath);
        mRenameThread.setNewPath(newPath);
        mRenameThread.setIndex(index);
        mRenameThread.start();
    }

    /**
     * These values are row positions in the item menus. In showItemXpopup's list and in
     * R.array.video_long_items: 0 love, 1 delete, 2 rename, 3 secret, 4 small window, 6 send, and in
     * the array 5 details and 7 multi-select (showItemXpopup's row 5 has a literal case). In the
     * secret menus: 0 play, 1 delete, 2 unlock. Constants that share a value cannot both be case
     * labels in one switch.
     */
    private static final int ACTION_PLAY = 0;
    private static final int ACTION_DEL = 1;
    private static final int ACTION_RENAME = 2;
    private static final int ACTION_CANCEL_KEY = 2;
    private static final int ACTION_ADDKEY = 3;
    private static final int ACTION_SMALL_PLAY = 4;
    private static final int ACTION_SHOW_DETAIL = 5;
    private static final int ACTION_SHARE = 6;
    private static final int ACTION_ADD_LOVE = 0;
    private static final int ACTION_MultiSelect = 7;
    /**
     * The pay button leads to goToVip and the other button to gotoMarket; each closes the dialog
     * first.
     */
    private void showVipDialog() {
        final PayDialog payDialog = PayDialog.createDialog(getActivity());
        payDialog.show();
        payDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ok_pay_btn:
                        payDialog.dismiss();
                        goToVip();
                        break;
                    case R.id.ok_hao_btn:
                        payDialog.dismiss();
                        gotoMarket();
                        break;
                    default:
                        break;
                }

            }
        });
    }
    private void gotoMarket(){
        // The market: URI names this app's package; with no app to open it, the
        // ActivityNotFoundException is caught and logged.
        Uri uri = Uri.parse("market://details?id="+context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void showFileDetailDialog(File file){

        // A missing file shows nothing. The list rows show path, size and modified time and do
        // nothing when tapped.
        if (file.exists()) {
            String time = TimeUtil.getTime(file.lastModified());
            new XPopup.Builder(getContext()).asBottomList("名称：" + file.getName(), new String[]{file.getPath(), "大小：" + Util.getFileSize(file.length()), "修改日期：" + time},
                    new OnSelectListener() {
                        @Override
                        public void onSelect(int position, String text) {
                        }
                    })
                    .show();
        }
    }
    private void showRenameDialog(final String oldpath,final int index) {
        // On API 30 and above all-files access is required first. The edit field starts with the
        // current name, and canRename decides whether the rename thread starts.
        if (Build.VERSION.SDK_INT >= 30){
            if (!Environment.isExternalStorageManager()) {
                showRequestManageDialog(getActivity());
                return;
            }
        }
        final File f_old = new File(oldpath);
        LayoutInflater factory = LayoutInflater.from(getActivity());
        View view = factory.inflate(R.layout.rename_alert, null);
        final EditText renameEditText = view.findViewById(R.id.rename_edit);
        renameEditText.setText(f_old.getName());
        final String oldName = f_old.getName();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setCancelable(true);
        builder.setPositiveButton("确定",  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,   int which) {
                String newName = renameEditText.getText().toString();
                // The new file stays in the same folder: renaming "/sdcard/Movies/a.mp4" to
                // "b.mp4" gives "/sdcard/Movies/b.mp4".
                String newpath = f_old.getParentFile().getPath() + "/" + newName;
                File f_new = new File(newpath);
                if (canRename(oldName, newName, f_new)){
                    actionRename(oldpath,newpath,which);
                }
            }
        });
        builder.setNegativeButton("取消",  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,   int which) {
            }
        });

        builder.show();
    }

    /**
     * Walks a folder tree on the scan thread. New videos reach the grid only through DATA_CHANGE
     * messages; the returned value is the shared videoInfos list, not a list built here.
     */
    public List<File> getFiles(String realpath) {
        File file = new File(realpath);
        File[] files = file.listFiles();
        for (int j = 0;files != null && j < files.length;j++) {
            File f = files[j];
            if (f.isFile()) {
                // Only files whose path contains a dot are checked, and files under
                // "/Android/data" are skipped.
                if (f.getPath().lastIndexOf(".") != -1 && !f.getPath().contains("/Android/data")) {
                    String fileAbsolutePath = f.getPath();

                    // The suffix runs from the last dot and is lowercased, so
                    // "/sdcard/DCIM/clip.MP4" gives ".mp4", which is then looked up in the Const
                    // format lists.
                    String suffix = f.getPath().substring(f.getPath().lastIndexOf(".")).toLowerCase();

                    if (Const.VIDEO_FORMAT_LIST.contains(suffix)){
                        if(!hasGotPath.contains(fileAbsolutePath)){
                            // Appending path plus "***" marks the file as reported for the rest of
                            // this scan.
                            hasGotPath += fileAbsolutePath + "***";

                            Message msg = mHandler.obtainMessage();
                            msg.what = DATA_CHANGE;
                            msg.obj = new File(fileAbsolutePath);
                            msg.sendToTarget();
                        }

                    } else if (Const.MUSIC_FORMAT_LIST.contains(suffix)){
                        // The music list is saved again each time a new path is added.
                        if (!musicList.contains(fileAbsolutePath)){
                            musicList.add(fileAbsolutePath);
                            editor.putString("music_list",gson.toJson(musicList));
                            editor.commit();
                        }

                    }
                }
            }else if (f.isDirectory() && f.getPath().indexOf("/.") == -1){
                // The loading label shows the folder being entered before its files are read.
                Message msg = mHandler.obtainMessage();
                msg.what = SCAN_DIR;
                msg.obj = f.getPath();
                msg.sendToTarget();
                getFiles(f.getPath());
            }
        }
        return videoInfos;
    }

    /**
     * Picks a FileSorter argument from sortMode and sortUp; random order uses the same argument in
     * both directions, and an unknown sortMode leaves the array as it was.
     */
    private void fileSortMode(File[] files) {
        if(sortUp) {
            switch (sortMode) {
                case NAME_SORT_MODE:
                    Arrays.sort(files, new FileSorter(5));
                    break;
                case SIZE_SORT_MODE:
                    Arrays.sort(files, new FileSorter(4));
                    break;
                case MODIFIED_SORT_MODE:
                    Arrays.sort(files, new FileSorter(2));
                    break;
                case RANDOM_SORT_MODE:
                    Arrays.sort(files, new FileSorter(7));
                    break;
                default:
                    break;
            }
        } else {
            switch (sortMode) {
                case NAME_SORT_MODE:
                    Arrays.sort(files, new FileSorter(6));
                    break;
                case SIZE_SORT_MODE:
                    Arrays.sort(files, new FileSorter(3));
                    break;
                case MODIFIED_SORT_MODE:
                    Arrays.sort(files, new FileSorter(1));
                    break;
                case RANDOM_SORT_MODE:
                    Arrays.sort(files, new FileSorter(7));
                    break;
                default:
                    break;
            }
        }
    }

    private void scanVideos() {
        // The refresh button spins from onPreExecute until onPostExecute. Each storage root from
        // Util.getSDCardPath gets a trailing slash and is walked in turn.
        new AsyncTask<Object, List<File>, List<File>>() {
            @Override
            protected void onPreExecute() {
                btn_refresh.startAnimation(anim);
            }
            @Override
            protected List<File> doInBackground(Object... params) {
                List<File> infos = new ArrayList<>();
                try {
                    String[] paths = Util.getSDCardPath(context);
                    if (paths != null) {
                        for (int i = 0; i < paths.length; i++) {
                            String realpath = paths[i] + "/";
                            infos.addAll(getFiles(realpath));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return infos;
            }
            @Override
            protected void onPostExecute(List<File> files) {
                // doInBackground always returns a list, even after an exception, so SCAN_SUCCESS
                // is always posted when a scan ends.
                if (files != null) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = SCAN_SUCCESS;
                    msg.obj = "扫描完毕";
                    msg.sendToTarget();
                }
                btn_refresh.clearAnimation();
            }
        }.execute();
    }



    private void showItemXpopup(View view,File videoFile,int i) {
        // In loved mode the first row removes the file from the loved list; actionLove ignores it
        // in secret mode.
        String loveText = (mode == NORMAL_MODE) ? "加入我喜欢" : "移出我喜欢";
        new XPopup.Builder(getContext()).
                hasShadowBg(false).//去掉半透明背景
                atView(view).
                asAttachList(new String[]{loveText, "删除", "重命名", "设为私密视频", "小窗口播放", "修复重置", "发送" },
                        new int[]{R.mipmap.ic_menu_love, R.mipmap.delete,  R.mipmap.rename, R.mipmap.small_lock, R.mipmap.ic_ondemand_video_black_24dp, R.mipmap.top_flower, R.mipmap.send },
            new OnSelectListener() {
            public void onSelect(int k, String text) {
                // Rows 0 to 4 and 6 match the ACTION_* values; row 5 is the literal case below.
                switch (k){
                    case ACTION_DEL:
                    if(checkisSecret(videoFile)){
                        TagUtil.showToast("请到私密视频列表删除");
                        break;
                    }
                    actionDel(videoFile.getPath(),i);break;
                    case ACTION_RENAME:
                    if(checkisSecret(videoFile)){
                        TagUtil.showToast("请到私密视频先解除加锁");
                        break;
                    }
                    showRenameDialog(videoFile.getPath(),i);break;
                    case ACTION_ADDKEY:
                        // Here the password check comes before the secret check, so without a
                        // password even a secret file opens the setup screen.
                        if (Pref.getBooleanDefFalse(PREF_SETTED_KEY,getActivity())){
                            if(checkisSecret(videoFile)){
                                TagUtil.showToast("该视频已经是私密视频了");
                                break;
                            }
                            actionDecrypt(videoFile.getPath(), i);
                        }else {
                            startActivityForResult(new Intent(getActivity(),
                                    GestureEditActivity.class),  101);
                        }
                    break;
                    case ACTION_SMALL_PLAY:
                        if(checkisSecret(videoFile)){
                            TagUtil.showToast("请到私密视频播放");
                            break;
                        }
                        if (!TextUtils.isEmpty(videoFile.getPath())) {
                            //1.设置路径
                            player.setUp(videoFile.getPath(), 1, "");
                            JCVideoPlayer.startFullscreen(
                                    getActivity(), JCVideoPlayerStandard.class, videoFile.getPath(), "");
                            //2.播放
                            player.startButton.performClick();
                            player.setVisibility(View.VISIBLE);
                        }
                        break;
                    case ACTION_SHARE:
                        IntentUtils.shareVideo(getActivity(),videoFile,videoFile.getName());
                        break;
                    case ACTION_ADD_LOVE:
                        actionLove(videoFile,i);
                        break;
                    case 5://修复重置
                        if(checkisSecret(videoFile)){
                            TagUtil.showToast("请到私密视频修复重置");
                            break;
                        }
                        // After the warning, cleanLock runs on the file and RESET_SUCCESS saves
                        // and redraws the current list.
                        new AlertDialog.Builder(getActivity(),AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("警告").setMessage("如果该视频不能正常播放，才能尝试用修复重置功能.否则造成视频损坏后果自负")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        fileEnDecryptManager.cleanLock(videoFile.getPath());
                                        mHandler.sendEmptyMessage(RESET_SUCCESS);
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        }).show();
                        break;
                    default:
                        break;
                }
            }
        }).
                show();
    }

    private void showSecretItemXpopup(View view,File videoFile,int i) {
        new XPopup.Builder(getContext()).
                hasShadowBg(false).
                atView(view).
                asAttachList(new String[]{"播放", "删除", "解除加密", "修复重置"},
                        new int[]{R.mipmap.play_64, R.mipmap.delete, R.mipmap.icon_key, R.mipmap.top_flower},
            new OnSelectListener() {
            public void onSelect(int k, String text) {
                // Row 3 runs cleanLock without a warning and without saving or redrawing.
                switch (k){
                    case ACTION_PLAY:
                        doPlay(videoFile.getPath());
                        break;
                    case ACTION_DEL:
                        actionDel(videoFile.getPath(),i);
                        break;
                    case ACTION_CANCEL_KEY:
                        // The entry leaves the secret list only when the file is unlocked.
                        Message msg = mHandler.obtainMessage();
                        msg.what = fileEnDecryptManager.canOpenLockSuccess(videoFile.getPath())
                                ? CANCEL_KEY_SUCCESS : CANCEL_KEY_FAIL;
                        msg.obj = i;
                        msg.sendToTarget();
                        break;
                    case 3:
                        fileEnDecryptManager.cleanLock(videoFile.getPath());
                        break;
                    default:
                        break;
                }
            }
        }).
                show();
    }

    /**
     * A linear path comparison; getView calls it for each bound row, so its cost grows with the
     * secret list.
     */
    private boolean checkisSecret(File videoFile) {
        if (null != secretList) {
            for (File file : secretList) {
                if (videoFile.getPath().equals(file.getPath())) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean checkisLove(File videoFile) {
        if (null != loveList) {
            for (File file : loveList) {
                if (videoFile.getPath().equals(file.getPath())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void deleteFile(String url){
        // Removes every entry with that path and saves after each one; iterator.remove avoids a
        // ConcurrentModificationException during the loop.
        if (videoInfos!=null){
            Iterator<File> iterator = videoInfos.iterator();
            while (iterator.hasNext()){
                File f = iterator.next();
                if (url.equals(f.getPath())){
                    iterator.remove();
                    saveAndNotice(NORMAL_MODE,false);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TagUtil.TagDebug("---video Fragment onActivityResult---requestCode="+requestCode+"   resultCode="+resultCode);
        // Cancelled or failed screens change nothing, except that a gesture check cancelled in
        // secret mode (asked again by onFront) leaves the secret list, which locks its files.
        if (resultCode!= Activity.RESULT_OK) {
            if (mode == SERCET_MODE && (requestCode == 200 || requestCode == 100)) {
                mode = NORMAL_MODE;
                updateListView();
            }
            return;
        }
        // 101 follows password setup from an item menu, 100 follows setup from the title menu or
        // onFront, and 200 is a passed gesture check, which switches to secret mode.
        switch (requestCode){
            case 101:
                Snackbar.make(adGDTLayout, "设置密码成功，你可以去添加私密视频了", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                break;
            case 100:
                Snackbar.make(adGDTLayout, "设置密码成功，你可以去切换到本地视频添加私密视频了", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                break;
            case 200:
                mode = SERCET_MODE;
                updateListView();
                break;
            default:break;
        }
    }

    /**
     * Hands secretList to lockAll, then unregisters from the three listener singletons that
     * initView and initData registered with.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        fileEnDecryptManager.lockAll(secretList);
        PermissionVerifyListenerUtils.getInstance(getActivity()).removeListener(this);
        SortListenerUtils.getInstance(getActivity()).removeListener(this);
        AppFrontBackListenerUtils.getInstance(getActivity()).removeListener(this);
    }


    /**
     * Re-checks permission on every return, for example after the settings screen, and shows or
     * hides only the open-store button.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (verifyStoragePermissions(getActivity(),false)){
            rb_open_store.setVisibility(View.GONE);
        }else {
            rb_open_store.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Releases every player instance so playback stops once the fragment is no longer visible; any
     * exception is logged.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            JCVideoPlayer.releaseAllVideos();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private AbsListView.OnScrollListener onScrollListener;

    /**
     * Only lv_video gets this listener. When scrolling stops, the inline player is hidden, its
     * start button is clicked if currentState is 0 or 7, and all players are released.
     */
    private void initListener() {

        onScrollListener = new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    player.setVisibility(View.GONE);
                    if (player.currentState == 0 ||
                            player.currentState == 7) {
                        player.startButton.performClick();
                    }
                    JCVideoPlayer.releaseAllVideos();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }

        };
        lv_video.setOnScrollListener(onScrollListener);
    }

     /**
      * Rejects a name containing any of * " : ? | { }, an existing target path (with one message
      * when the name is unchanged and another when it is taken), and a name longer than 50
      * characters. For example "clip?.mp4" fails the first rule, and keeping "a.mp4" as "a.mp4"
      * fails the second because the target exists.
      */
     private boolean canRename(String oldName, String newName,File file){
         char[] testarray = "*\":?|{}".toCharArray();
         boolean hasit = false;
         for (int i = 0; i < testarray.length; i++) {
             for (int j = 0; j < newName.length(); j++) {
                 if (testarray[i] == newName.charAt(j)) {
                     hasit = true;
                     break;
                 }
             }
         }
         if (hasit) {
             Toast.makeText(getActivity(), getString(R.string.error_special_characters), Toast.LENGTH_SHORT).show();
             return false;
             // invalidate file name, handle it
         } else {
             // valid
             if (file.exists()) {
                 if (!oldName.equals(newName)) {
                     Toast.makeText(getActivity(), newName + " " + getString(R.string.action_warning), Toast.LENGTH_SHORT).show();
                 } else {
                     Toast.makeText(getActivity(), getString(R.string.error_revised_prompt), Toast.LENGTH_SHORT).show();
                 }
                 return false;
             } else {
                 if (newName.length() > 50) {
                     Toast.makeText(getActivity(), R.string.nameLengthWarnig, Toast.LENGTH_LONG).show();
                     return false;
                 }
                 return true;
             }
         }

    }

    /**
     * When the app returns to the foreground in secret mode, the gesture check runs again, or
     * setup if no password exists; onActivityResult leaves secret mode if that screen is
     * cancelled.
     */
    @Override
    public void onFront() {
        TagUtil.TagDebug("video---前台");
        if (mode == SERCET_MODE){
            if (Pref.getBooleanDefFalse(PREF_SETTED_KEY,getActivity())){
                startActivityForResult(new Intent(getActivity(), GestureVerifyActivity.class), 200);
            }else {
                startActivityForResult(new Intent(getActivity(), GestureEditActivity.class), 100);
            }
        }
    }

    @Override
    public void onBack() {
        TagUtil.TagDebug("video---后台");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_list;
    }

    /**
     * Deletes one file; the path and index must be set before start(). The index travels in arg1
     * on success but boxed in obj for a missing file, and the handler reads each from there.
     */
    private class DelProgressThread extends Thread{
        String mPath;
        int index;
        public DelProgressThread(){
        }
        public void setPath(String path){
            mPath = path;
        }
        public void setIndex(int index){
            this.index = index;
        }
        @Override
        public void run() {
            File file = new File(mPath);
            try {
                // Success is judged by whether the file still exists after delete(), not by the
                // value delete() returns.
                if (file.exists()){
                    file.delete();
                    if (!file.exists()){

                        Message msg = mHandler.obtainMessage();
                        msg.what = DEL_SUCCESS;
                        msg.arg1 = index;
                        msg.obj = file.getPath();
                        msg.sendToTarget();
                    }else {
                        mHandler.sendEmptyMessage(DEL_FAIL);
                    }
                }else {
                    // A file already gone is still reported with its index so the handler can drop
                    // the stale entry.
                    Message msg = mHandler.obtainMessage();
                    msg.what = DEL_SUCCESS_NO_EXISTENT;
                    msg.obj = index;
                    msg.sendToTarget();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Renames through FileUtils and judges success by the old path no longer existing; when the
     * old file is already missing, no message is posted.
     */
    private class RenameProgressThread extends Thread{
        String oldPath;
        String newPath;
        int index;
        public RenameProgressThread(){
        }

        public void setOldPath(String path){
            oldPath = path;
        }
        public void setNewPath(String path){
            newPath = path;
        }
        public void setIndex(int index){
            this.index = index;
        }
        @Override
        public void run() {
            File file = new File(oldPath);
            try {
                if (file.exists()){

                    FileUtils.renameFile(oldPath,newPath);

                    if (!file.exists()){

                        Message msg = mHandler.obtainMessage();
                        msg.what = RENAME_SUCCESS;
                        msg.obj = new File(newPath);
                        msg.arg1 = index;
                        // The old path goes in the data Bundle because obj already carries the new
                        // File; the handler uses it to find the entries to replace.
                        msg.getData().putString("oldPath", oldPath);
                        msg.sendToTarget();
                    }else {
                        mHandler.sendEmptyMessage(RENAME_FAIL);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds a reference to one of the outer lists, not a copy, so notifyDataSetChanged shows
     * changes the outer code makes to that list.
     */
    class VideoAdapter extends BaseAdapter {
        private List<File> list;
        private List<String> nameList;

        private boolean isShowCheckBox = false;
        private SparseBooleanArray stateCheckedMap = new SparseBooleanArray();

        public VideoAdapter(){

        }
        /**
         * A null list becomes an empty one; this constructor keeps the adapter's own check map.
         */
        public VideoAdapter(List<File> list) {
            if (list == null)
                this.list = new ArrayList<>();
            else
                this.list = list;
        }

        /**
         * Shares both the list and the outer stateCheckedMap; there is no null guard here.
         */
        public VideoAdapter(List<File> list, SparseBooleanArray stateCheckedMap) {
            this.list = list;
            this.stateCheckedMap = stateCheckedMap;
        }

        /***
         * 修改名称
         * @param position
         * @param name
         */
        public void setName(int position,String name){
            if (nameList!=null){
                nameList.set(position, name);
            }
        }

        /**
         * 数据更新
         * @param list
         */
        public void setList(List<File> list) {
            // Keeps the given reference, so later edits to the outer list show after
            // notifyDataSetChanged; null becomes a fresh empty list.
            if(list == null)
                this.list = new ArrayList<>();
            else
                this.list = list;
        }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public File getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        /**
         * The holder of the row being bound; showAndHideCheckBox reads it, so it must be called
         * inside getView after vh is set.
         */
        private NumViewHolder vh;
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A holder is created on every call but replaced by the tagged one when a row view is
            // reused.
            vh = new NumViewHolder();
            //gridview优化
            final File vFile = getItem(position);
            String time = TimeUtil.getTime(vFile.lastModified());
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.video_item, null);
                vh.img_video = convertView.findViewById(R.id.img_video);
                vh.iv_action = convertView.findViewById(R.id.iv_action);
                vh.iv_play_center = convertView.findViewById(R.id.iv_play_center);
                vh.iv_simi = convertView.findViewById(R.id.iv_simi);
                vh.tv_name = convertView.findViewById(R.id.tv_name);
                vh.tv_create_date = convertView.findViewById(R.id.tv_create_date);
                vh.tv_time_long = convertView.findViewById(R.id.tv_time_long);
                vh.tv_file_size = convertView.findViewById(R.id.tv_file_size);
                vh.checkBox = convertView.findViewById(R.id.chb_select_way_point);
            } else {
                vh = (NumViewHolder) convertView.getTag();
            }
            // Files on the secret list get the lock image and badge, so redrawing after a lock or
            // unlock updates the local grid.
            if (checkisSecret(vFile)){
                vh.iv_play_center.setImageResource(R.mipmap.video_play_center_lock);
                vh.iv_simi.setVisibility(View.VISIBLE);
            }else {
                vh.iv_play_center.setImageResource(R.mipmap.video_play_center_btn);
                vh.iv_simi.setVisibility(View.GONE);
            }
            // Uses the adapter's own map, which is the outer stateCheckedMap only when the
            // two-argument constructor was used; a missing key reads as false.
            vh.checkBox.setChecked(stateCheckedMap.get(position));
            // Glide loads the File itself into the thumbnail view, showing the placeholder until
            // it is ready.
            Glide.with(getActivity()).load(vFile).apply(new RequestOptions().placeholder(R.mipmap.empty_photo).override(Target.SIZE_ORIGINAL).transform(new RoundedCorners(100))).into(vh.img_video);
            vh.tv_name.setText(vFile.getName());
            vh.tv_create_date.setText(time);
            vh.tv_file_size.setText(Util.getFileSize(vFile.length()));
            // Rebound on every bind so a reused row opens the menu for its current file and
            // position.
            vh.iv_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showItemXpopup(v,vFile,position);
                }
            });
            showAndHideCheckBox();
            // Storing the holder lets the next reuse and updateCheckBoxStatus find the row's
            // views.
            convertView.setTag(vh);
            return convertView;
        }
        private void showAndHideCheckBox() {
            if (isShowCheckBox) {
                vh.checkBox.setVisibility(View.VISIBLE);
            } else {
                vh.checkBox.setVisibility(View.GONE);
            }
        }
        public void setShowCheckBox(boolean isShowBox){
            this.isShowCheckBox = isShowBox;
        }
        private class NumViewHolder {
            private ImageView iv_play_center;
            private ImageView img_video;
            private TextView tv_name;
            private TextView tv_create_date;
            private TextView tv_time_long;
            private TextView tv_file_size;
            private ImageView iv_action;
            private ImageView iv_simi;
            private CheckBox checkBox;
        }

    }
    /**
     * Reads secretList directly, so any change to that list shows after notifyDataSetChanged.
     */
    class SecretAdapter extends BaseAdapter {
        public SecretAdapter(){

        }
        @Override
        public int getCount() {
            return secretList.size();
        }

        @Override
        public File getItem(int position) {
            return secretList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            NumViewHolder vh = new NumViewHolder();
            final File vFile = getItem(position);
            String time = TimeUtil.getTime(vFile.lastModified());
            //gridview优化
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.video_item, null);
                vh.img_video = convertView.findViewById(R.id.img_video);
                vh.iv_action = convertView.findViewById(R.id.iv_action);
                vh.tv_name = convertView.findViewById(R.id.tv_name);
                vh.tv_create_date = convertView.findViewById(R.id.tv_create_date);
                vh.tv_time_long = convertView.findViewById(R.id.tv_time_long);
                vh.tv_file_size = convertView.findViewById(R.id.tv_file_size);
                vh.chb_select_way_point = convertView.findViewById(R.id.chb_select_way_point);
            } else {
                vh = (NumViewHolder) convertView.getTag();
            }
            Glide.with(getActivity()).load(vFile).apply(new RequestOptions().placeholder(R.mipmap.ic_launcher_round).override(Target.SIZE_ORIGINAL).transform(new RoundedCorners(80))).into(vh.img_video);
            vh.tv_name.setText(vFile.getName());
            vh.tv_create_date.setText(time);
            // The secret grid never offers multi-select, so the checkbox is always hidden.
            vh.chb_select_way_point.setVisibility(View.GONE);
            vh.tv_file_size.setText(Util.getFileSize(vFile.length()));
            vh.iv_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSecretItemXpopup(v,vFile,position);
                }
            });

            convertView.setTag(vh);
            return convertView;
        }
        private class NumViewHolder {
            private ImageView img_video;
            private TextView tv_name;
            private TextView tv_create_date;
            private TextView tv_time_long;
            private TextView tv_file_size;
            private CheckBox chb_select_way_point;
            private ImageView iv_action;
        }

    }


    /**
     * Calls initLock on the path; true posts DECRYPT_SUCCESS with the File, while false or an
     * exception posts DECRYPT_FAIL.
     */
    private class DecryptProgressThread extends Thread{
        String mPath;
        int index;
        public DecryptProgressThread(){
        }
        public void setPath(String path){
            mPath = path;
        }
        public void setIndex(int index){
            this.index = index;
        }
        @Override
        public void run() {
            try {
                boolean isDecryptSuccess = FileEnDecryptManager.getInstance().initLock(mPath);

                if (isDecryptSuccess){

                    Message msg = mHandler.obtainMessage();
                    msg.what = DECRYPT_SUCCESS;
                    msg.obj = new File(mPath);
                    msg.sendToTarget();
                }else {
                    mHandler.sendEmptyMessage(DECRYPT_FAIL);
                }
            }catch (Exception e){
                e.printStackTrace();
                mHandler.sendEmptyMessage(DECRYPT_FAIL);
            }
        }
    }

    private class MultiDelProgressThread extends Thread{
        @Override
        public void run() {
            // Deletes each checked file on this thread, logging any failure, then always posts
            // MUL_DEL_SUCCESS; the handler then drops every checked entry from the local and loved
            // lists whether or not its file was removed.
            if (mCheckedData!=null){
                for (int i = 0; i < mCheckedData.size(); i++) {
                    File file =  mCheckedData.get(i);
                    try {
                        if (file.exists()){
                            file.delete();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                Message msg = mHandler.obtainMessage();
                msg.what = MUL_DEL_SUCCESS;
                msg.sendToTarget();
            }
        }
    }

    public static final String PREF_PWD_KEY = "is_pref_pwd_key";
    /**
     * A stored true means a gesture password exists, which decides between the verify screen and
     * the setup screen.
     */
    public static final String PREF_SETTED_KEY = "is_pref_setted_key";

    //handler处理消息相关
    public static final int DATA_CHANGE = 2;
    /**
     * mHandler switches on these codes, so each value must stay distinct.
     */
    public static final int SCAN_DIR = 1;
    public static final int SCAN_SUCCESS = 10;

    public static final int DEL_SUCCESS = 3;
    public static final int DEL_FAIL = 4;
    public static final int DEL_SUCCESS_NO_EXISTENT = 12;

    public static final int ADD_LOVE_SUCCESS = 13;
    public static final int CANCEL_LOVE_SUCCESS = 14;

    public static final int RENAME_SUCCESS = 5;
    public static final int RENAME_FAIL = 6;
    public static final int DECRYPT_SUCCESS = 7;
    public static final int DECRYPT_FAIL = 8;
    public static final int CANCEL_KEY_SUCCESS = 9;
    public static final int CANCEL_KEY_FAIL = 11;
    public static final int MUL_DEL_SUCCESS = 16;
    public static final int RESET_SUCCESS = 15;
    /**
     * A no-argument Handler is bound to the looper of the thread that constructs the fragment, so
     * messages posted from worker threads are handled there. super.dispatchMessage runs first and
     * the switch below does the work.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what){
                case SCAN_DIR:
                    // Shows the folder being scanned, or the text posted by initData when a stored
                    // list is reused.
                    tv_loading.setText(msg.obj.toString());
                    break;
                case DATA_CHANGE:
                    // Outside a rename rescan, every new file is saved and redrawn as soon as it
                    // arrives.
                    videoInfos.add((File) msg.obj);
                    if(!isReNameRefresh){
                        saveAndNotice(NORMAL_MODE,true);
                    }
                    break;
                case SCAN_SUCCESS:
                    tv_loading.setText(msg.obj.toString());
                    // Sorts the completed list once, saves and redraws it, then ends any rename
                    // rescan.
                    showSortModeChangeList();
                    isReNameRefresh = false;
                    break;
                case RESET_SUCCESS:
                    // Saves and redraws the current list after cleanLock so row state is
                    // refreshed.
                    saveAndNotice(mode,true);
                    break;
                case MUL_DEL_SUCCESS:
                    beSureDelete();
                    cancel();
                    TagUtil.showToast("删除成功");
                    break;
                case DEL_SUCCESS_NO_EXISTENT:
                    // The boxed Integer is unboxed to int so that remove(int) removes by position,
                    // not by object.
                    int missingIndex = (int) msg.obj;
                    if (mode == SERCET_MODE){
                        if (secretList!=null){
                            secretList.remove(missingIndex);
                            secretAdapter.notifyDataSetChanged();
                        }
                    }else if (mode == NORMAL_MODE){
                        if (videoInfos!=null){
                            videoInfos.remove(missingIndex);
                            videoAdapter.notifyDataSetChanged();
                        }
                    }else if (mode == LOVE_MODE){
                        if (loveList!=null){
                            loveList.remove(missingIndex);
                        }
                    }
                    saveAndNotice(mode,true);
                    TagUtil.showToast("文件本身就不存在");
                    break;

                // Local and loved entries of the old path take the renamed file and both lists are
                // saved. In local mode the whole list is then rescanned without a redraw;
                // DATA_CHANGE stays quiet until SCAN_SUCCESS.
                case RENAME_SUCCESS:
                    File oldFile = new File(msg.getData().getString("oldPath"));
                    for (List<File> list : Arrays.asList(videoInfos, loveList)) {
                        // indexOf uses File.equals, so the entry with the same path is found; only
                        // the first match in each list is replaced.
                        int at = list.indexOf(oldFile);
                        if (at >= 0) {
                            list.set(at, (File) msg.obj);
                        }
                    }
                    saveAndNotice(NORMAL_MODE, false);
                    saveAndNotice(LOVE_MODE, mode == LOVE_MODE);
                    isReNameRefresh = true;
                    refreshList(false);
                    TagUtil.showToast("重命名成功");
                    break;
                case RENAME_FAIL:
                    TagUtil.showToast("重命名失败");
                    break;
                case DEL_SUCCESS:
                    // The position comes from arg1 and the path from obj. Secret mode removes the
                    // position from secretList and the path from videoInfos; normal mode removes
                    // the position from videoInfos only; loved mode removes it from loveList and
                    // the path from videoInfos.
                    int index = msg.arg1;
                    String path = (String) msg.obj;
                    if (mode == SERCET_MODE){
                        if (secretList!=null){
                            secretList.remove(index);
                        }
                        deleteFile(path);
                    }else if (mode == NORMAL_MODE){
                        if (videoInfos!=null){
                            videoInfos.remove(index);
                        }
                    }else if(mode == LOVE_MODE){
                        if (loveList!=null){
                            loveList.remove(index);
                        }
                        deleteFile(path);
                    }
                    saveAndNotice(mode,true);
                    TagUtil.showToast("删除成功");
                    break;
                case DEL_FAIL:
                    TagUtil.showToast("删除失败");
                    break;
                case CANCEL_KEY_SUCCESS:
                    // Removes the position from secretList and redraws the local grid too so its
                    // lock badge disappears.
                    int secretIndex = (int) msg.obj;
                    secretList.remove(secretIndex);
                    TagUtil.showToast("移除加锁成功");
                    saveAndNotice(SERCET_MODE,true);
                    videoAdapter.notifyDataSetChanged();
                    break;
                case CANCEL_KEY_FAIL:
                    TagUtil.showToast("未知异常，解密私密视频失败,请重试");
                    break;
                case DECRYPT_SUCCESS:
                    // The redraw of the local grid makes the lock badge appear on that file.
                    secretList.add((File) msg.obj);
                    TagUtil.showToast("加入私密视频成功");
                    saveAndNotice(SERCET_MODE,false);
                    videoAdapter.notifyDataSetChanged();
                    break;
                case DECRYPT_FAIL:
                    TagUtil.showToast("由于权限问题或其他原因，加入私密视频失败");
                    break;
                case ADD_LOVE_SUCCESS:
                    // The grid stays on the local list while the new entry is saved.
                    loveList.add((File) msg.obj);
                    TagUtil.showToast("成功加入我喜欢的");
                    saveAndNotice(LOVE_MODE,false);
                    videoAdapter.notifyDataSetChanged();
                    break;
                case CANCEL_LOVE_SUCCESS:
                    // Only loved mode posts this, so the position indexes loveList directly.
                    int loveIndex = (int)msg.obj;
                    loveList.remove(loveIndex);
                    TagUtil.showToast("成功移出我喜欢的");
                    saveAndNotice(LOVE_MODE,true);
                    videoAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
}
