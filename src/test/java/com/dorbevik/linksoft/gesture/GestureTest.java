/*
 * Drives the gesture lock screens under Robolectric, using SecretVideosTest.draw to connect points
 * by index. The verify screen reads the saved pattern from the "config" preferences. The edit
 * screen writes the pattern and the set flag there only after two matching drawings, so both tests
 * work through that file and VideoListFragment's keys.
 */
package com.dorbevik.linksoft.gesture;

import static com.dorbevik.linksoft.view.SecretVideosTest.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.dorbevik.linksoft.R;
import com.dorbevik.linksoft.view.VideoListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GestureTest {
    /**
     * This is the "config" file in private mode (0) that both screens read and write.
     */
    private final SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("config", 0);

    @Test
    public void wrongPatternKeepsVerifyScreenAndBackCancels() {
        // The pattern is stored as point indexes joined by commas. commit writes it before setup
        // starts the activity, which then reads it.
        sp.edit().putString(VideoListFragment.PREF_PWD_KEY, "0,1,2,5").commit();
        ActivityController<GestureVerifyActivity> c = Robolectric.buildActivity(GestureVerifyActivity.class).setup();
        // This drawing differs only in its last point, 4 instead of 5, which is enough to be
        // refused.
        draw(c.get(), 0, 1, 2, 4);
        assertFalse(c.get().isFinishing());
        assertEquals("密码错误，请重新绘制", tip(c.get()));
        // Back closes the screen and reports RESULT_CANCELED to the caller.
        c.get().onBackPressed();
        assertTrue(c.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c.get()).getResultCode());
        c.pause().stop().destroy();
    }

    @Test
    public void editNeedsFourPointsAndTwoEqualDrawings() {
        ActivityController<GestureEditActivity> c = Robolectric.buildActivity(GestureEditActivity.class).setup();
        GestureEditActivity a = c.get();
        // Three points fail the four-point minimum and do not count as the first drawing, as the
        // mismatch two draws later shows.
        draw(a, 0, 1, 2);
        assertEquals("至少连接4个点，请重新绘制", tip(a));
        draw(a, 0, 1, 2, 5);
        // A second drawing that differs from the first resets the process, so the next drawing is
        // taken as a new first one and prompts for a repeat.
        draw(a, 0, 3, 6, 7);
        assertEquals("两次绘制不一致，请重新设置", tip(a));
        draw(a, 0, 3, 6, 7);
        assertEquals("请再次绘制解锁图案", tip(a));
        // After only the first drawing, nothing is saved and the screen stays open.
        assertFalse(a.isFinishing() || sp.getBoolean(VideoListFragment.PREF_SETTED_KEY, false));
        draw(a, 0, 3, 6, 7);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(sp.getBoolean(VideoListFragment.PREF_SETTED_KEY, false));
        // The pattern is saved in the same comma format that the verify test seeds.
        assertEquals("0,3,6,7", sp.getString(VideoListFragment.PREF_PWD_KEY, null));
        c.pause().stop().destroy();
    }

    private static String tip(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_gesture_tip)).getText().toString();
    }
}
