// Stand-in in stubs/ for the XPopup library (com.lxj.xpopup), written from the app's calls.
package com.lxj.xpopup.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lxj.xpopup.interfaces.OnSelectListener;

/** A list popup shown as an android.app.AlertDialog whose rows come from setAdapter. */
public class BasePopupView {
    private final Context context;
    private final String title;
    private final String[] texts;
    private final int[] iconIds;
    private final OnSelectListener listener;
    private final boolean hasShadowBg;
    private final View atView;
    private AlertDialog dialog;

    public BasePopupView(Context context, String title, String[] texts, int[] iconIds,
            OnSelectListener listener, boolean hasShadowBg, View atView) {
        this.context = context;
        this.title = title;
        this.texts = texts != null ? texts : new String[0];
        this.iconIds = iconIds;
        this.listener = listener;
        this.hasShadowBg = hasShadowBg;
        this.atView = atView;
    }

    /**
     * Each call builds and shows a new AlertDialog; the library instead adds this popup view on
     * top of the activity's content.
     */
    public BasePopupView show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setAdapter(new RowAdapter(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
                if (listener != null) {
                    listener.onSelect(which, texts[which]);
                }
            }
        });
        dialog = builder.create();
        Window window = dialog.getWindow();
        if (window != null) {
            // hasShadowBg false only turns off the dialog's dimming; true keeps AlertDialog's own
            // dim rather than the library's shadow layer.
            if (!hasShadowBg) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            if (atView != null) {
                int[] loc = new int[2];
                atView.getLocationOnScreen(loc);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.gravity = Gravity.TOP | Gravity.START;
                lp.x = loc[0];
                lp.y = loc[1] + atView.getHeight();
                window.setAttributes(lp);
            }
        }
        dialog.show();
        return this;
    }

    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return texts.length;
        }

        @Override
        public Object getItem(int position) {
            return texts[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = convertView instanceof TextView
                    ? (TextView) convertView : new TextView(parent.getContext());
            int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setText(texts[position]);
            int icon = iconIds != null && position < iconIds.length ? iconIds[position] : 0;
            row.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            row.setCompoundDrawablePadding(pad);
            return row;
        }
    }
}
