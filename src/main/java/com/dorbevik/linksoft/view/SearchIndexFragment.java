/*
 * Search screen that sends keywords from a text field, a history dropdown, a tag cloud and a flat
 * tag view to MainActivity.showMovFragment, gated by the VIP flag from SettingParameter. Clicks on
 * the three buttons all arrive in onClick, which reads the trimmed field text and dispatches on
 * view id; the keyboard's send, done or enter key does the same as the search button. startResult
 * stores history through MySharedPreferences and rebuilds the dropdown adapter. The list of tag
 * keywords backs both tag views. When the VIP check fails, PayDialog is shown, and its buttons
 * lead to the store or to goToVip.
 */
package com.dorbevik.linksoft.view;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.dorbevik.linksoft.R;
import com.dorbevik.linksoft.adapter.CursorTagsAdapter;
import com.dorbevik.linksoft.db.MySharedPreferences;
import com.dorbevik.linksoft.db.SettingParameter;
import com.dorbevik.linksoft.util.Config;
import com.dorbevik.linksoft.util.TagUtil;
import com.dorbevik.linksoft.widget.PayDialog;
import com.dorbevik.linksoft.widget.TagCloudView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页面
 */
public class SearchIndexFragment extends BaseFragment implements View.OnClickListener {

private AutoCompleteTextView autoText;
private List<String> dataList;
private ImageButton btnSearch;
/**
 * Source of the saved search history that fills the dropdown.
 */
MySharedPreferences spf = new MySharedPreferences();


public static SearchIndexFragment getNewInstance() {
    SearchIndexFragment fragment = new SearchIndexFragment();
    Log.d("Fragment", "new");
    return fragment;
}

@Override
protected int getLayoutId() {
    return R.layout.sarch_index;
}

private ViewGroup container;
private Button  btnSearchOnline, btnSearchMag;

@Override
protected void initView(View mainView,Bundle savedInstanceState) {
    autoText = mainView.findViewById(R.id.search_text);
    // Two different TagCloudView classes are in use: this field is the library one, and
    // normalTagView is the app's own widget.
    tcvTags = (com.moxun.tagcloudlib.view.TagCloudView ) mainView.findViewById(R.id.tcv_tags);
    normalTagView = mainView.findViewById(R.id.normalTag);
    btnSearch = mainView.findViewById(R.id.search_button);
    container = mainView.findViewById(R.id.container);
    btnSearchOnline = mainView.findViewById(R.id.search_online);
    btnSearchMag = mainView.findViewById(R.id.search_mag);
}

@Override
protected void initData() {

    refreshAd(container);
    // The dropdown is filled from saved history at start; startResult rebuilds the adapter each
    // time history changes.
    dataList = spf.getSearchList();
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,dataList);
    autoText.setAdapter(adapter);
    //自动补全
    autoText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            AutoCompleteTextView view = (AutoCompleteTextView) v;
            // Showing the dropdown on focus lists the history before anything is typed.
            if (hasFocus) {
                view.showDropDown();
            }
        }
    });
    autoText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String keyWord = (String) parent.getItemAtPosition(position);
            // Picking a history entry starts an online search directly, with searchType 50.
            startOnlineSearch(keyWord, 50);
        }
    });

    setAnimation();
    btnSearch.setOnClickListener(this);
    btnSearchOnline.setOnClickListener(this);
    btnSearchMag.setOnClickListener(this);

    Log.d("Fragment", "onCreateView");
    autoText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Send, Done, or an Enter key-down acts like pressing the search button; returning
            // false also leaves the event to the default handling.
            if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE ||
                    ((event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode()) && (KeyEvent.ACTION_DOWN == event.getAction()))) {
                onClick(btnSearch);
            }
            return false;
        }
    });


    // Fills list before it is handed to the tag views and their click handlers below.
    initCloudTag();
    tcvTags.setOnTagClickListener( new com.moxun.tagcloudlib.view.TagCloudView.OnTagClickListener() {
        @Override
        public void onItemClick(ViewGroup parent, View view, int position) {
            // The tapped tag toggles its selected state, and listClick follows it, adding the
            // keyword on select and removing one copy on deselect; the search runs either way.
            view.setSelected(!view.isSelected());
            if (view.isSelected()) {
                listClick.add(list.get(position));
            } else {
                listClick.remove(list.get(position));
            }

            startOnlineSearch(list.get(position), 11);
        }
    });

    normalTagView.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
        @Override
        public void onTagClick(int position) {
            // Same toggle and search as the cloud above, but the selected state is read from and
            // written to normalTagView itself.
            normalTagView.setSelected(!normalTagView.isSelected());
            if (normalTagView.isSelected()) {
                listClick.add(list.get(position));
            } else {
                listClick.remove(list.get(position));
            }

            startOnlineSearch(list.get(position), 11);
        }
    });

    // Tags are set before setRandomBgView, which is passed the same list.
    normalTagView.setTags(list);
    setRandomBgView();
    tcvTags.setAdapter(new CursorTagsAdapter(list));

}

com.moxun.tagcloudlib.view.TagCloudView tcvTags;
TagCloudView normalTagView;

private void initCloudTag() {
    // Seeds the keywords from Config.CLOUD_TAG only when list is empty, so a second call adds no
    // duplicates.
    if (list == null || list.size() <= 0) {
        for (int i = 0; i < Config.CLOUD_TAG.length; i++) {
            list.add(Config.CLOUD_TAG[i]);
        }
    }
}
/**
 * Counts non-empty searches made through startResult, starting at 1.
 */
int searchCount = 1;
int j = 1;
/**
 * Field initializers run at construction, so list exists before initData uses it even though it is
 * declared lower down.
 */
List<String> list = new ArrayList<>();
List<String> listClick = new ArrayList<>();

private void setAnimation() {
    int[] attrs = new int[]{R.attr.selectableItemBackground};
    // Resolves the theme's selectableItemBackground so the search button gets the standard press
    // feedback; the TypedArray is recycled once the id is read.
    TypedArray typedArray = getContext().obtainStyledAttributes(attrs);
    btnSearch.setBackgroundResource(typedArray.getResourceId(0, 0));
    typedArray.recycle();

}

@Override
public void onClick(View v) {
    // Trimmed once for all three buttons, so blank text counts as empty in every handler.
    String searchKey = autoText.getText().toString().trim();
    switch (v.getId()) {
        case R.id.search_button:    //点击搜索
            startResult(searchKey);
            break;
        case R.id.search_mag:   //搜索磁力
            startMagnetSearch(searchKey,1);
            break;
        case R.id.search_online:    //搜索在线
            startOnlineSearch(searchKey,11);
            break;
    }
}

private void startMagnetSearch(String searchKey, int searchType) {
    // VIP is checked before the keyword, so a failed VIP check shows the pay dialog even when the
    // field is empty.
    boolean isVip = new SettingParameter().getIsVip();
    if (isVip){
        if (TextUtils.isEmpty(searchKey)) {
            Toast.makeText(getContext(), "请输入关键词", Toast.LENGTH_SHORT).show();
        } else {
            ((MainActivity) getActivity()).showMovFragment(11, searchKey,true);
        }
    }else {
        showVipDialog();
    }

}
/**
 * Same order as startMagnetSearch: VIP first, then empty text. Empty text shows a Snackbar here
 * instead of a toast.
 */
private void startOnlineSearch(String searchKey, int searchType) {

    boolean isVip = new SettingParameter().getIsVip();
    if (!isVip) {
        showVipDialog();
    } else {
        if (TextUtils.isEmpty(searchKey)) {
            Snackbar.make(normalTagView, "请输入关键词", Snackbar.LENGTH_LONG).setAction("Action", null).show();
        } else {
            ((MainActivity) getActivity()).showMovFragment(11, searchKey,true);
        }
    }

}


private void startResult(String searchKey) {
    // Worked count: searchCount starts at 1, so the first two non-empty searches (at counts 1 and
    // 2) are saved without a VIP check and raise it to 3. From then on, a failed VIP check shows
    // the pay dialog and the count stops growing, while a VIP keeps saving.
    if (TextUtils.isEmpty(searchKey)) {
        Snackbar.make(container, "请输入关键词", Snackbar.LENGTH_LONG).setAction("Action", null).show();
    } else if (searchCount >= 3) {
        boolean isVip = new SettingParameter().getIsVip();
        if (!isVip) {
            showVipDialog();
            return;
        } else {
            searchCount = searchCount + 1;
            // A new adapter is built from the reloaded history so the dropdown shows the new
            // entry.
            spf.saveSearchHistory(searchKey);
            dataList = spf.getSearchList();
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, dataList);
            autoText.setAdapter(adapter);
        }
    } else {
        searchCount = searchCount + 1;
        spf.saveSearchHistory(searchKey);
        dataList = spf.getSearchList();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, dataList);
        autoText.setAdapter(adapter);
    }
}

// 弹出增加好评对话框
private void showHighOpinion() {
    // The positive button opens the store page; cancel only dismisses.
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity())
            .setTitle("评价")
            .setMessage("        好评之后即可观赏更多精彩视频，记得好评哦！")
            .setPositiveButton("好评", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    gotoMarket();
                    dialog.dismiss();
                }
            })
            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
    dialogBuilder.show();
}

//弹出升级VIP的提示
private void showVipDialog() {

    final PayDialog payDialog = PayDialog.createDialog(getActivity());
    payDialog.show();
    payDialog.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // ok_hao_btn opens the store and ok_pay_btn calls goToVip, both after dismissing; any
            // other id leaves the dialog open.
            switch (view.getId()) {
                case R.id.ok_hao_btn:
                    payDialog.dismiss();
                    gotoMarket();
                    break;
                case R.id.ok_pay_btn:
                    payDialog.dismiss();
                    goToVip();
                    break;
                default:
                    break;
            }

        }
    });
}

// 跳转到应用商店
private void gotoMarket() {
    // Opens nothing if no installed app handles market: links.
    Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
        startActivity(intent);
    } catch (ActivityNotFoundException e) {
        e.printStackTrace();
    }
}

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Casts the host to MainActivity, so this fragment must be attached to one; the search methods
    // make the same cast.
    TagUtil.TagDebug("---Fragment onActivityResult---");
    ((MainActivity) getActivity()).isShowAD();
}

private void setRandomBgView() {
    normalTagView.setRandomBg(list);
}
}
