/*
 * Checks MainActivity's navigation: it opens on the local-videos fragment, and each bottom tab
 * swaps fragment_container and marks itself selected. showMovFragment loads a search URL in a web
 * fragment, and back returns to the tab underneath. current() is shared with the other test
 * classes to read whichever fragment is in the container.
 */
package com.dorbevik.linksoft.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.dorbevik.linksoft.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnLocalVideosThenShowsEachTabAndTheWebResults() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(current(activity) instanceof VideoListFragment);
        assertTrue(activity.findViewById(R.id.tab_local).isSelected());
        assertTrue(showTab(activity, R.id.tab_online) instanceof OnLineFragment);
        assertTrue(showTab(activity, R.id.tab_parse) instanceof ParseFragment);
        assertTrue(showTab(activity, R.id.tab_search) instanceof SearchIndexFragment);

        // Type 11 with a keyword loads the search page for it; onBackPressed then landing on
        // SearchIndexFragment shows the web fragment was stacked over the last tab.
        activity.showMovFragment(11, "三体", true);
        ShadowLooper.idleMainLooper();
        MovFragment mov = (MovFragment) current(activity);
        assertEquals("https://www.4ktt.cn/vod/search.html?wd=三体", mov.webview.getUrl());
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(current(activity) instanceof SearchIndexFragment);
        controller.pause().stop().destroy();
    }

    /**
     * Clicks, idles so the transaction commits, checks the tab is selected, and returns the
     * fragment now in the container.
     */
    private static Fragment showTab(MainActivity activity, int tabId) {
        activity.findViewById(tabId).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.findViewById(tabId).isSelected());
        return current(activity);
    }

    /**
     * Package-private and static so OnlinePlayTest and SearchAndWebTest can reuse it.
     */
    static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
