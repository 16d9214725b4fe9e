/*
 * Settings screen that sets its layout, shows an up arrow with a fixed title, and makes the
 * toolbar's navigation icon act as back.
 */
package com.dorbevik.linksoft.view;

import android.view.View;

import com.dorbevik.linksoft.R;

public class SetActivity extends BasicActivity {

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_set);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("使用设置");
        // Navigation taps go through onBackPressed, the same path as the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
