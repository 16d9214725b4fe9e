/*
 * Hosts a SearchView under an action bar with a fixed title and an up button. The search callback
 * shows a toast only when the trimmed text is empty. The view's back callback and the action bar
 * home item both finish the activity.
 */
package com.dorbevik.linksoft.view;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.dorbevik.linksoft.R;

import scut.carson_ho.searchview.ICallBack;
import scut.carson_ho.searchview.SearchView;
import scut.carson_ho.searchview.bCallBack;

public class SearchActivity extends AppCompatActivity {
    private SearchView searchView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchview);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so the title and up
        // button are set only when one exists.
        if (actionBar != null) {
            actionBar.setTitle("磁力搜索");
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        initView();
    }

    private void initView() {
        searchView = findViewById(R.id.search_view);
        //监听回调
        searchView.setOnClickSearch(new ICallBack() {
            //点击搜索时会自动回调
            //参数text为键入的搜索文本

            @Override
            public void SearchAciton(String text) {
                // Trimmed first, so text of only spaces also counts as empty.
                if (text.trim().equals("")) {
                    Toast.makeText(SearchActivity.this, "请输入关键词", Toast.LENGTH_SHORT).show();
                }
            }
        });


        //点击返回时会自动回调
        searchView.setOnClickBack(new bCallBack() {
            //点击返回键
            @Override
            public void BackAciton() {
                finish();
            }
        });

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate arrives here as android.R.id.home and closes the
            // screen like the back callback does.
            case android.R.id.home:
                finish();
                return true;
        }
        // Any other item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
