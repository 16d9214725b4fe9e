// Stand-in in stubs/ for the tag cloud library (com.moxun.tagcloudlib), written from the app's calls.
package com.moxun.tagcloudlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** Shows one child per adapter position, laid out statically on an ellipse filling the view. */
public class TagCloudView extends ViewGroup {

    public interface OnTagClickListener {
        void onItemClick(ViewGroup parent, View view, int position);
    }

    private OnTagClickListener onTagClickListener;

    public TagCloudView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    public void setAdapter(TagsAdapter adapter) {
        removeAllViews();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            final View child = adapter.getView(getContext(), i, this);
            final int position = i;
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTagClickListener != null) {
                        onTagClickListener.onItemClick(TagCloudView.this, child, position);
                    }
                }
            });
            addView(child);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(
                getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /**
     * The library instead moves the tags on a rotating sphere and sizes and fades each by its
     * depth.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        float cx = (r - l) / 2f;
        float cy = (b - t) / 2f;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // radii chosen so the child stays inside the view
            float rx = Math.max(0f, cx - w / 2f);
            float ry = Math.max(0f, cy - h / 2f);
            double angle = 2 * Math.PI * i / count - Math.PI / 2;
            int left = Math.round(cx + (float) (rx * Math.cos(angle)) - w / 2f);
            int top = Math.round(cy + (float) (ry * Math.sin(angle)) - h / 2f);
            child.layout(left, top, left + w, top + h);
        }
    }
}
