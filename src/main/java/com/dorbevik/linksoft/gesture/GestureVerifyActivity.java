/*
 * Checks a drawn gesture against the pattern that GestureEditActivity stored in "config". A match
 * finishes with RESULT_OK; otherwise the user may try again, with no limit on attempts, and back
 * finishes with RESULT_CANCELED.
 */
package com.dorbevik.linksoft.gesture;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorbevik.linksoft.R;
import com.dorbevik.linksoft.view.VideoListFragment;

/**
 * Checks a drawn pattern against the stored gesture password.
 */
public class GestureVerifyActivity extends AppCompatActivity {

    private TextView tipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture);
        tipView = findViewById(R.id.tv_gesture_tip);
        GestureLockView gestureView = findViewById(R.id.gesture_view);
        tipView.setText("请绘制解锁图案");
        gestureView.setOnPatternListener(new GestureLockView.OnPatternListener() {
            @Override
            public void onPatternComplete(String pattern) {
                // Re-read on every attempt instead of once in onCreate.
                String saved = getSharedPreferences("config", MODE_PRIVATE)
                        .getString(VideoListFragment.PREF_PWD_KEY, null);
                // When no password is stored, every attempt fails.
                if (saved != null && saved.equals(pattern)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    tipView.setText("密码错误，请重新绘制");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Finishes directly with RESULT_CANCELED, so the caller can tell a back press from a
        // success.
        setResult(RESULT_CANCELED);
        finish();
    }
}
