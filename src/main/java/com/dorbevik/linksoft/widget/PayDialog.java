package com.dorbevik.linksoft.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.dorbevik.linksoft.R;

/**
 * The VIP prompt: rate the app (ok_hao_btn), watch an ad (ok_fuliapp_btn) or become VIP
 * (ok_pay_btn). The caller decides what each button does.
 */
public class PayDialog extends Dialog {

    private PayDialog(Context context) {
        super(context);
        setContentView(R.layout.pay_dialog);
    }

    public static PayDialog createDialog(Context context) {
        return new PayDialog(context);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        findViewById(R.id.ok_hao_btn).setOnClickListener(listener);
        findViewById(R.id.ok_fuliapp_btn).setOnClickListener(listener);
        findViewById(R.id.ok_pay_btn).setOnClickListener(listener);
    }
}
