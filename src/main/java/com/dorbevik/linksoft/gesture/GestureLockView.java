/*
 * Draws a 3x3 grid of points and records the order in which a finger passes over them. Touch
 * events fill chosen, and onDraw shows the chosen points, the lines joining them and a line to the
 * finger. On finger-up the indices are sent to the listener as a comma-separated string and the
 * view resets. Point positions and the hit radius come from onSizeChanged, so touches are
 * meaningful only after layout.
 */
package com.dorbevik.linksoft.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Nine points in a 3x3 grid; the user connects them with a finger.
 */
public class GestureLockView extends View {

    public interface OnPatternListener {
        void onPatternComplete(String pattern);
    }

    /**
     * Index i sits in row i / 3 and column i % 3, so 0 is top-left and 8 is bottom-right.
     */
    private final float[] pointX = new float[9];
    private final float[] pointY = new float[9];
    /**
     * A quarter of a cell, used both as the drawn circle radius and as the hit distance.
     */
    private float radius;
    /**
     * Holds indices in the order they were touched, each at most once.
     */
    private final List<Integer> chosen = new ArrayList<Integer>();
    private float touchX;
    private float touchY;
    /**
     * True from finger-down until up or cancel, and controls the line to the finger.
     */
    private boolean drawing;
    private OnPatternListener listener;

    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GestureLockView(Context context) {
        this(context, null);
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalPaint.setColor(Color.GRAY);
        normalPaint.setStyle(Paint.Style.STROKE);
        normalPaint.setStrokeWidth(4);
        selectedPaint.setColor(Color.rgb(33, 150, 243));
        selectedPaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(Color.rgb(33, 150, 243));
        linePaint.setStrokeWidth(8);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void clear() {
        chosen.clear();
        drawing = false;
        // Without invalidate, the old pattern would stay on screen until the next touch.
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Grid in a centred square; each cell holds one point.
        float side = Math.min(w, h);
        // For w=900 and h=1200: side 900, cell 300, left 0, top 150, radius 75, so point 4 sits at
        // (450, 600).
        float cell = side / 3f;
        float left = (w - side) / 2f;
        float top = (h - side) / 2f;
        radius = cell / 4f;
        for (int i = 0; i < 9; i++) {
            pointX[i] = left + cell * (i % 3) + cell / 2f;
            pointY[i] = top + cell * (i / 3) + cell / 2f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Starts at 1 so that each segment joins a chosen point to the one before it.
        for (int i = 1; i < chosen.size(); i++) {
            int a = chosen.get(i - 1);
            int b = chosen.get(i);
            canvas.drawLine(pointX[a], pointY[a], pointX[b], pointY[b], linePaint);
        }
        // The line to the finger is drawn only while a gesture is under way and at least one point
        // is chosen.
        if (drawing && !chosen.isEmpty()) {
            int last = chosen.get(chosen.size() - 1);
            canvas.drawLine(pointX[last], pointY[last], touchX, touchY, linePaint);
        }
        for (int i = 0; i < 9; i++) {
            if (chosen.contains(i)) {
                canvas.drawCircle(pointX[i], pointY[i], radius, selectedPaint);
            } else {
                canvas.drawCircle(pointX[i], pointY[i], radius, normalPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each finger-down starts a new pattern, discarding any partial one.
                chosen.clear();
                drawing = true;
                addPointAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                addPointAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                // Points 0, 4 and 8 become "0,4,8"; a gesture that touched no point gives "".
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < chosen.size(); i++) {
                    if (i > 0) {
                        sb.append(',');
                    }
                    sb.append(chosen.get(i));
                }
                // Cleared before the callback, so the view is empty and ready even if the listener
                // finishes the activity.
                chosen.clear();
                if (listener != null) {
                    listener.onPatternComplete(sb.toString());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is dropped without a callback.
                clear();
                return true;
            default:
                break;
        }
        invalidate();
        return true;
    }

    // Add the point under the finger if it is not chosen yet.
    private void addPointAt(float x, float y) {
        for (int i = 0; i < 9; i++) {
            float dx = x - pointX[i];
            float dy = y - pointY[i];
            // A point counts only if the finger comes within its radius. A point passed over
            // between two others is added only if the finger enters its circle.
            if (dx * dx + dy * dy <= radius * radius && !chosen.contains(i)) {
                chosen.add(i);
                // At most one new point per touch event.
                return;
            }
        }
    }
}
