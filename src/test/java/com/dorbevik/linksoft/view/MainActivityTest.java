package com.dorbevik.linksoft.view;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.dorbevik.linksoft.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnLocalVideosAndSwitchesTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(current(activity) instanceof VideoListFragment);
        activity.findViewById(R.id.tab_online).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(current(activity) instanceof OnLineFragment);
        activity.findViewById(R.id.tab_search).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(current(activity) instanceof SearchIndexFragment);
        activity.findViewById(R.id.tab_parse).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(current(activity) instanceof ParseFragment);
    }

    private static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
