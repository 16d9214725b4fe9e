/*
 * Takes a link typed into a text field, sends it to a remote hash-info API through the host
 * activity's HTTP helper, and shows either a file card (name, extension, size) or a no-data
 * layout. The reply comes back through the HtmlSenderCallback methods: onSuccess parses the JSON
 * with fastjson and picks successParse or failedParse, which switch the views on the UI thread.
 * From the second search on, a request goes out only if the user has rated the app (a flag in the
 * "config" preferences) or is a VIP; otherwise a rating dialog appears. Tapping the file card or
 * the play button copies the link to the clipboard and launches an installed player app, or opens
 * a store page. onAttach must supply the host activity and initData must set the preferences and
 * context before any search or dialog.
 */
package com.dorbevik.linksoft.view;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.dorbevik.linksoft.R;
import com.dorbevik.linksoft.db.LinkInfo;
import com.dorbevik.linksoft.db.SettingParameter;
import com.dorbevik.linksoft.model.HtmlSenderCallback;
import com.dorbevik.linksoft.pojo.FileDetailPojo;
import com.dorbevik.linksoft.pojo.MagnetFilePojo;
import com.dorbevik.linksoft.util.TagUtil;
import com.dorbevik.linksoft.util.Util;
import com.dorbevik.linksoft.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class ParseFragment extends BaseFragment implements HtmlSenderCallback, View.OnClickListener {
    /**
     * Starts at 1 and grows with each request sent, so from the second search on, startResult
     * checks the rating flag and VIP status first.
     */
    int searchCount = 1;
    private SharedPreferences.Editor editor;
    /**
     * Key in the "config" preferences that records a store rating; gotoMarket writes it and
     * initData reads it into hasScore.
     */
    public static final String HAS_SCORE = "has_score";
    private boolean hasScore;
    private SharedPreferences sp;
    private Context context;
    private EditText etText;
    private ImageButton btnParse;
    private String strMagnet;
    private TextView tvFileName;
    private TextView tvLength;
    private SwipeRefreshLayout swipeLayout;
    private LinearLayout layout_nodata;
    private RelativeLayout layout_file;
    private List<LinkInfo> itemList = new ArrayList<LinkInfo>();
    private ImageView iv_ball;
    private ImageButton ib_play;
    private ViewGroup container;
    private RelativeLayout baiducontainer;
    /**
     * Set only in onAttach when the context is a BasicActivity; startResult, the parse result
     * handlers and onDetach all call through it.
     */
    BasicActivity activity;
    /**
     * Last parsed result, replaced on each onSuccess (possibly with null) and read by successParse
     * when it fills the file card.
     */
    private MagnetFilePojo magetFile = new MagnetFilePojo();

    /**
     * Stores the link under "strMagnet" in the arguments bundle, which initView reads back into
     * strMagnet and the input field.
     */
    public static ParseFragment getNewInstance(String magnetStr) {
        ParseFragment fregment = new ParseFragment();
        Bundle bundle = new Bundle();
        bundle.putString("strMagnet", magnetStr);
        fregment.setArguments(bundle);
        return fregment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_parse;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        etText = view.findViewById(R.id.search_text);
        swipeLayout = view.findViewById(R.id.swipe_container);
        btnParse = view.findViewById(R.id.search_button);
        iv_ball = view.findViewById(R.id.iv_ball);
        ib_play = view.findViewById(R.id.ib_play);
        layout_nodata = view.findViewById(R.id.layout_nodata);
        layout_file = view.findViewById(R.id.layout_file);
        tvFileName = view.findViewById(R.id.file_title);
        tvLength = view.findViewById(R.id.file_size);
        container = view.findViewById(R.id.container);
        baiducontainer = view.findViewById(R.id.baiducontainer);

        // Without arguments strMagnet stays null, so initData puts the demo address in the field
        // instead.
        if(getArguments()!=null){
            strMagnet = getArguments().getString("strMagnet");
            etText.setText(strMagnet);
        }
    }

    @Override
    protected void initData() {

        // Passes the container found in initView to BaseFragment's refreshAd, so initView must run
        // before this.
        refreshAd(container);

        // Configure the refreshing colors
        swipeLayout.setColorSchemeResources(R.color.holo_blue_bright,
                R.color.holo_green_light,
                R.color.holo_orange_light,
                R.color.holo_red_light);
        layout_nodata.setVisibility(View.GONE);
        layout_file.setVisibility(View.GONE);
        setAnimation();
        btnParse.setOnClickListener(this);
        layout_file.setOnClickListener(this);
        iv_ball.setOnClickListener(this);
        ib_play.setOnClickListener(this);

        Log.d("Fragment","onCreateView");
        // context, sp and editor are assigned here, and showHighOpinion and gotoMarket rely on
        // them, so they must be set before any search or rating dialog.
        context = getActivity();
        sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = sp.edit();
        // Cached once here and refreshed only by gotoMarket, so a flag written elsewhere is not
        // seen until initData runs again.
        hasScore = sp.getBoolean(HAS_SCORE, false);

        // The demo address fills the field only when no link was given at launch.
        if (TextUtils.isEmpty(strMagnet)) {
            etText.setText("http://yunboplay.com/BigBuckBunny_640x360.m4v");
        }

    }

    /**
     * Gives the search button the theme's selectableItemBackground; getResourceId falls back to 0
     * if the attribute is missing, and the typed array is recycled once read.
     */
    private void setAnimation() {
        final int[] attrs = new int[]{R.attr.selectableItemBackground};
        final TypedArray ta = getContext().obtainStyledAttributes(attrs);
        final int selectedItemBackgroundResId = ta.getResourceId(0, 0);
        btnParse.setBackgroundResource(selectedItemBackgroundResId);
        ta.recycle();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_play:
                showXunleiDialog();
                break;
            case R.id.search_button:
                // Stored in strMagnet as well, so the play dialog later copies the last link
                // searched, not whatever is in the field at that moment.
                strMagnet = etText.getText().toString().trim();
                startResult(strMagnet);
                break;
            case R.id.layout_file:
                showXunleiDialog();
                break;
            case R.id.iv_ball:
                // Only refills the field with the demo address; no search starts until the button
                // is pressed.
                etText.setText("http://yunboplay.com/BigBuckBunny_640x360.m4v");
                break;
        }
    }


    private void startResult(String parseMagnet) {

        // Empty trimmed input shows a snackbar and returns without counting a search.
        if (parseMagnet.equals("")) {
            Snackbar.make(container, "请输入磁力链接", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();

            return;
        } else {

            // With searchCount at 1 the first search goes straight through; at 2, a user who has
            // not rated and is not VIP gets the rating dialog and the counter stays at 2, so each
            // later tap shows it again until one of the two holds.
            if (searchCount >= 2) {
                if (!hasScore) {
                    SettingParameter parameter = new SettingParameter();
                    if (!parameter.getIsVip()) {
                        showHighOpinion();
                        return;
                    }
                }
            }
        }
        // Counted only for requests actually sent, after the empty check and the gate.
        searchCount++;

        layout_nodata.setVisibility(View.GONE);
        // The input is appended to the query without encoding, so the API receives the text
        // exactly as typed.
        String url = "http://api.97admin.com/api/hash_info?hashes=" + parseMagnet;
        AnimationUtils.loadAnimation(getActivity(), R.anim.web_animation);
        // Starts the spinner unless it is already spinning; successParse or failedParse stop it.
        if (!swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(true);    //让下拉小圈开始旋转
        }
        // This fragment is the callback, so the reply arrives in onSuccess or OnFailed.
        activity.basicOkhttp.excuteConnect(this, url,activity);
    }

    /**
     * Neither outcome touches views directly; each posts its view changes to the UI thread through
     * the host activity.
     */
    @Override
    public void onSuccess(final String result) {
        Log.i("result = ", "" + result);
        // A null or empty response, a body that is not JSON and a parse that yields no name all end
        // in failedParse, so the no-data layout shows instead of an empty file card.
        if (!TextUtils.isEmpty(result)) {
            MagnetFilePojo magnetFilePojo = null;
            try {
                magnetFilePojo = parseJsonData(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            magetFile = magnetFilePojo;
            if (magnetFilePojo == null || TextUtils.isEmpty(magnetFilePojo.getName())) {
                failedParse();
            } else {
                successParse();
            }
        } else {
            failedParse();
        }
    }

    /**
     * Name and extension are joined with nothing between them after the label, e.g. name "movie"
     * and extension ".mkv" show as "movie.mkv", and the length is formatted by Util.getFileSize.
     */
    private void successParse() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(false);   //结束刷新
                layout_nodata.setVisibility(View.GONE);
                layout_file.setVisibility(View.VISIBLE);
                tvFileName.setText("名称:" + magetFile.getName() + magetFile.getExtension());
                tvLength.setText("大小:" + Util.getFileSize(magetFile.getLength()));
            }
        });

    }

    /**
     * Stops the spinner, hides the file card and shows the no-data layout.
     */
    private void failedParse() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(false);   //结束刷新
                        layout_file.setVisibility(View.GONE);
                        layout_nodata.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    @Override
    public void OnFailed() {
        // Returns when no BasicActivity is attached, since failedParse posts through activity.
        if(activity==null)
            return;
        failedParse();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof BasicActivity){
            activity=(BasicActivity)context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity.cancelThis(activity);
    }

    /**
     * Expects an object whose "result" array holds at least one entry, and maps the first entry's
     * fields onto MagnetFilePojo by name. Returns null when the body parses to null, lacks
     * "result" or has an empty array; malformed JSON throws JSONException, which onSuccess
     * catches.
     */
    private MagnetFilePojo parseJsonData(String result) {
        List<FileDetailPojo> fileList;
        MagnetFilePojo magnetFilePojo = new MagnetFilePojo();
        JSONObject jObject = JSON.parseObject(result);
        if (jObject == null || jObject.get("result") == null) {
            return null;
        }
        JSONArray jArray = JSON.parseArray(jObject.get("result").toString());
        if (jArray == null || jArray.size() == 0) {
            return null;
        }
        JSONObject jObjectRes = (JSONObject) jArray.get(0);
        magnetFilePojo = JSONObject.parseObject(jObjectRes.toString(), MagnetFilePojo.class);
        if (jObjectRes == null || jObjectRes.get("files") == null) {
            return magnetFilePojo;
        }
        // Each element of "files" is mapped to FileDetailPojo in turn; every element must be a
        // JSON object for the cast to hold.
        JSONArray jObjectFileList = JSON.parseArray(jObjectRes.get("files").toString());
        fileList = new ArrayList<FileDetailPojo>();
        for (int i = 0; i < jObjectFileList.size(); i++) {
            FileDetailPojo fileDetail = JSONObject.parseObject(((JSONObject) jObjectFileList.get(i)).toJSONString(), FileDetailPojo.class);
            fileList.add(fileDetail);
        }
        return magnetFilePojo;
    }


    /**
     * On the positive button the current strMagnet goes to openBaoFeng; closing the dialog any
     * other way does nothing.
     */
    private void showXunleiDialog() {
        new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("").setMessage("点击确定即将用迅雷影音打开播放").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openBaoFeng(strMagnet);
            }
        }).show();

    }

    /**
     * 复制磁力链并用迅雷影音打开播放
     *
     * @param magnetData 要播放的url
     */
    private void openBaoFeng(String magnetData) {
        // The link is copied to the clipboard before any launch, so it is ready to paste in
        // whichever app opens. Two package names are tried in order and the first installed one is
        // launched; if neither is present, a toast appears and a view intent opens a store page.
        Log.i("magnetData = ", "" + magnetData);
        ClipboardManager clipboard = (ClipboardManager) this.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("magnetUrl", magnetData);
        clipboard.setPrimaryClip(clipData);
        Toast.makeText(activity, "磁力链已复制到剪贴板", Toast.LENGTH_SHORT).show();
        PackageManager packageManager = getActivity().getPackageManager();
        if (Utility.isAvilible(getActivity(), "com.xunlei.downloadprovider")) {
            startActivity(packageManager.getLaunchIntentForPackage("com.xunlei.downloadprovider"));
        } else if(Utility.isAvilible(getActivity(), "com.xunlei.cloud")) {
            startActivity(packageManager.getLaunchIntentForPackage("com.xunlei.cloud"));
        } else {
            Toast.makeText(activity, "请先安装迅雷影音", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse("http://app.mi.com/details?id=com.xunlei.cloud");
            intent.setData(content_url);
            startActivity(intent);
        }
    }

    /*
弹出评价
 */
    private void showHighOpinion() {
        //弹出界面
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Built on the context stored in initData; the positive button leads to gotoMarket, the
        // negative one to goToVip.
        builder.setTitle("评价");
        builder.setMessage("        开通VIP专享不限制次数解析链接和观赏更多精彩视频，记得好评哦");
        builder.setPositiveButton("好评", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //将标志位改变，评分完成
                gotoMarket();
                dialog.dismiss();//关闭对话框
            }
        });
        builder.setNegativeButton("VIP专享", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                goToVip();
            }
        });
        builder.show();

    }

    //跳转到应用商店进行评分
    private void gotoMarket() {

        // Builds a market URI from this app's own package name; if no activity can handle it, the
        // exception is logged and the method returns before the flag is saved, so the search gate
        // stays in place.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName()); //传入自己包名
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // commit writes the flag synchronously, and hasScore is reloaded so the next startResult
        // passes the gate without a restart.
        editor.putBoolean(HAS_SCORE, true);
        editor.commit();
        hasScore = sp.getBoolean(HAS_SCORE, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Casts the host to MainActivity to update its ad state, then reloads the ad into the
        // container.
        super.onActivityResult(requestCode, resultCode, data);

        TagUtil.TagDebug("---parse Fragment onActivityResult---");

        ((MainActivity) getActivity()).isShowAD();

        refreshAd(container);
    }

}
