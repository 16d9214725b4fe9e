package com.dorbevik.linksoft.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.dorbevik.linksoft.R;

/**
 * The sponsorship agreement with its agree / disagree buttons.
 */
public class DutyDialog extends Dialog {

    public DutyDialog(Context context) {
        super(context);
        setContentView(R.layout.duty_dialog);
    }

    public void setYesOnclickListener(String text, final onYesOnclickListener listener) {
        Button button = findViewById(R.id.btn_yes);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onYesClick();
            }
        });
    }

    public void setNoOnclickListener(String text, final onNoOnclickListener listener) {
        Button button = findViewById(R.id.btn_no);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNoClick();
            }
        });
    }

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }
}
