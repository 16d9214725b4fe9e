package com.dorbevik.linksoft.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of a left image and a text; the layout gives them with android:src and android:text.
 */
public class ItemView extends LinearLayout {

    private final ImageView leftImage;
    private final TextView textView;

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        leftImage = new ImageView(context);
        textView = new TextView(context);
        textView.setPadding(24, 0, 0, 0);
        addView(leftImage, new LayoutParams(64, 64));
        addView(textView);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src, android.R.attr.text});
        leftImage.setImageDrawable(a.getDrawable(0));
        textView.setText(a.getText(1));
        a.recycle();
    }

    public void setTextView(String text) {
        textView.setText(text);
    }

    public void setLeftImage(int resId) {
        leftImage.setImageResource(resId);
    }
}
