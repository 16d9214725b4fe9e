/*
 * Drives the parse tab of MainActivity under Robolectric against a local JDK HttpServer that
 * answers hash-info queries with fixed JSON. setUp starts the server on a free port and sets the
 * http.proxyHost/proxyPort system properties to it, so plain-http requests that honour them reach
 * this server; tearDown removes both. Each test calls start() to build the activity and open the
 * parse tab. It then either types a hash and waits for the refresh spinner to stop (parse), or
 * feeds JSON straight into ParseFragment.onSuccess. Assertions read text and visibility from the
 * fragment's own view tree.
 */
package com.dorbevik.linksoft.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorbevik.linksoft.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Magnet parse from MainActivity's parse tab, against a hash-info service served here. */
@RunWith(RobolectricTestRunner.class)
public class MagnetParseTest {

    /**
     * One result with a files array; the card shows the file entry's name (movie.mkv), not the
     * result name, and 1572864 bytes = 1.5 × 1048576 is shown as 1.50MB.
     */
    private static final String MOVIE = "{\"result\":[{\"name\":\"movie\",\"extension\":\".mkv\","
            + "\"length\":1572864,\"files\":[{\"name\":\"movie.mkv\",\"length\":1572864}]}]}";
    /**
     * No files array, so the card falls back to the result name "songs"; 2048 bytes = 2 × 1024 is
     * shown as 2.00KB.
     */
    private static final String SONGS = "{\"result\":[{\"name\":\"songs\",\"extension\":\"\",\"length\":2048}]}";

    private HttpServer server;
    private ActivityController<MainActivity> controller;
    private ParseFragment fragment;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port, and backlog 0 takes the system default; the real
        // port is read back from getAddress() below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/hash_info", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            // The reply depends only on how the query ends: =aaa gives MOVIE, =bbb gives SONGS,
            // and anything else gives an empty result list, which the app treats as no data.
            String body = query.endsWith("=aaa") ? MOVIE : query.endsWith("=bbb") ? SONGS : "{\"result\":[]}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent before the body, and the try-with-resources close ends
            // the exchange so the client's read completes.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // These are set only after start(), because the port is unknown until the server is bound.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /**
     * setup() runs the activity through resume; idling the main looper after the tab click lets
     * the fragment transaction commit before the container is searched.
     */
    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.tab_parse).performClick();
        ShadowLooper.idleMainLooper();
        fragment = (ParseFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
    }

    @After
    public void tearDown() {
        // The activity is torn down first so no request is still aimed at the server when it
        // stops.
        controller.pause().stop().destroy();
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void hashShowsFileCardAndSecondParseNeedsRating() {
        start();
        parse("aaa");
        assertTrue(view(R.id.layout_file).isShown());
        assertEquals("名称:movie.mkv", text(R.id.file_title));
        assertEquals("大小:1.50MB", text(R.id.file_size));

        ((EditText) view(R.id.search_text)).setText("bbb");
        // A second search without a stored rating opens the rating dialog instead of parsing, so
        // the earlier card stays on screen.
        view(R.id.search_button).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("评价", shadowOf(rating).getTitle().toString());
        assertEquals("名称:movie.mkv", text(R.id.file_title));
        // Confirming the dialog opens the market page and stores HAS_SCORE in the "config"
        // preferences; that flag is what lets the next parse go through.
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent market = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("market://details?id=com.dorbevik.linksoft", market.getDataString());
        assertTrue(controller.get().getSharedPreferences("config", Context.MODE_PRIVATE)
                .getBoolean(ParseFragment.HAS_SCORE, false));

        parse("bbb");
        assertEquals("名称:songs", text(R.id.file_title));
        assertEquals("大小:2.00KB", text(R.id.file_size));
    }

    @Test
    public void unknownHashAndUnreachableServerShowNoDataPanel() {
        // HAS_SCORE is set before launch so that the second parse in this test is not stopped by
        // the rating dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putBoolean(ParseFragment.HAS_SCORE, true).commit();
        start();
        parse("ccc");
        assertTrue(view(R.id.layout_nodata).isShown());
        assertFalse(view(R.id.layout_file).isShown());

        // Feeding MOVIE directly puts the file card back, so the failed request below has to
        // switch it away again.
        fragment.onSuccess(MOVIE);
        ShadowLooper.idleMainLooper();
        assertTrue(view(R.id.layout_file).isShown());
        server.stop(0); // the proxy port is closed now
        // With nothing listening, the request fails, and the failure path shows the same no-data
        // panel as an empty result.
        parse("aaa");
        assertTrue(view(R.id.layout_nodata).isShown());
        assertFalse(view(R.id.layout_file).isShown());
    }

    @Test
    public void linkGivenAtLaunchIsInTheFieldAndTheTabGetsTheDemoAddress() {
        start();
        assertEquals("http://yunboplay.com/BigBuckBunny_640x360.m4v", text(R.id.search_text));
        // getNewInstance carries the hash as an argument; commitNow replaces the fragment
        // synchronously, so its field is filled when the assertion runs.
        fragment = ParseFragment.getNewInstance("aaa");
        controller.get().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitNow();
        assertEquals("aaa", text(R.id.search_text));
    }

    @Test
    public void emptyInputShowsSnackbar() {
        start();
        ((EditText) view(R.id.search_text)).setText("  ");
        // Whitespace-only input counts as empty: a snackbar appears and the refresh spinner never
        // starts.
        view(R.id.search_button).performClick();
        ShadowLooper.idleMainLooper();
        TextView snack = controller.get().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("请输入磁力链接", snack.getText().toString());
        assertFalse(((SwipeRefreshLayout) view(R.id.swipe_container)).isRefreshing());
    }

    @Test
    public void playCopiesLinkAndOpensXunleiStorePage() {
        start();
        parse("aaa");
        // The play button asks first; confirming copies the entered hash to the clipboard and
        // starts an ACTION_VIEW intent for a store page.
        view(R.id.ib_play).performClick();
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ClipboardManager clipboard = (ClipboardManager) controller.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("aaa", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent store = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://app.mi.com/details?id=com.xunlei.cloud", store.getDataString());
    }

    @Test
    public void parsesResultWithFilesWithoutFilesAndEmpty() {
        start();
        fragment.onSuccess(MOVIE);
        ShadowLooper.idleMainLooper();
        assertEquals("名称:movie.mkv", text(R.id.file_title));
        fragment.onSuccess(SONGS);
        ShadowLooper.idleMainLooper();
        assertEquals("名称:songs", text(R.id.file_title));
        assertTrue(view(R.id.layout_file).isShown());
        // Empty list, missing result key, empty string and non-JSON must all end on the no-data
        // panel; MOVIE is fed first each round so the check sees a change away from the file card.
        for (String empty : new String[]{"{\"result\":[]}", "{}", "", "<html>502 Bad Gateway</html>"}) {
            fragment.onSuccess(MOVIE);
            fragment.onSuccess(empty);
            ShadowLooper.idleMainLooper();
            assertTrue(empty, view(R.id.layout_nodata).isShown());
            assertFalse(empty, view(R.id.layout_file).isShown());
        }
    }

    /**
     * The spinner must be running right after the click, and the helper then waits with
     * Waits.until until it stops, because the response does not arrive within the click.
     */
    private void parse(String hash) {
        ((EditText) view(R.id.search_text)).setText(hash);
        view(R.id.search_button).performClick();
        assertTrue(((SwipeRefreshLayout) view(R.id.swipe_container)).isRefreshing());
        Waits.until(() -> !((SwipeRefreshLayout) view(R.id.swipe_container)).isRefreshing());
    }

    /**
     * Valid only after start() has set fragment and its view exists.
     */
    private View view(int id) {
        return fragment.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
