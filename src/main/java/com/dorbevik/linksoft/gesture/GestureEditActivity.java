/*
 * Runs the two-step gesture-password setup: the first valid drawing is kept in firstPattern and
 * the second must equal it. The agreed pattern is saved in "config" and the "set" flag is written
 * through Pref before the screen finishes with RESULT_OK. A mismatch resets the state to step one.
 */
package com.dorbevik.linksoft.gesture;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorbevik.linksoft.R;
import com.dorbevik.linksoft.util.Pref;
import com.dorbevik.linksoft.view.VideoListFragment;

/**
 * Sets the gesture password: the pattern is drawn twice and must match.
 */
public class GestureEditActivity extends AppCompatActivity {

    /**
     * Counted as the comma-separated point indices in the string from GestureLockView.
     */
    private static final int MIN_POINTS = 4;

    private TextView tipView;
    private GestureLockView gestureView;
    private String firstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture);
        tipView = findViewById(R.id.tv_gesture_tip);
        gestureView = findViewById(R.id.gesture_view);
        tipView.setText("请绘制解锁图案");
        gestureView.setOnPatternListener(new GestureLockView.OnPatternListener() {
            @Override
            public void onPatternComplete(String pattern) {
                onPattern(pattern);
            }
        });
    }

    private void onPattern(String pattern) {
        // "3,4,5" splits into 3 parts and is rejected; an empty pattern splits into one empty part
        // and is rejected too.
        if (pattern.split(",").length < MIN_POINTS) {
            tipView.setText("至少连接4个点，请重新绘制");
            return;
        }
        // A null firstPattern means the first drawing is still awaited.
        if (firstPattern == null) {
            firstPattern = pattern;
            tipView.setText("请再次绘制解锁图案");
            return;
        }
        if (firstPattern.equals(pattern)) {
            SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
            // The pattern is stored as the index string itself, which is what
            // GestureVerifyActivity compares against.
            sp.edit().putString(VideoListFragment.PREF_PWD_KEY, pattern).commit();
            Pref.saveBoolean(VideoListFragment.PREF_SETTED_KEY, true, this);
            // RESULT_OK is set only here, so leaving by back returns the activity's default
            // result.
            setResult(RESULT_OK);
            finish();
        } else {
            // Start over with a new first pattern.
            firstPattern = null;
            tipView.setText("两次绘制不一致，请重新设置");
        }
    }
}
