package com.dorbevik.linksoft.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorbevik.linksoft.R;

/**
 * A question with two buttons.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
        setContentView(R.layout.custom_dialog);
    }

    public void setHintText(String text) {
        ((TextView) findViewById(R.id.tv_hint)).setText(text);
    }

    public void setLeftButton(String text, View.OnClickListener listener) {
        Button button = findViewById(R.id.btn_left);
        button.setText(text);
        button.setOnClickListener(listener);
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        Button button = findViewById(R.id.btn_right);
        button.setText(text);
        button.setOnClickListener(listener);
    }
}
