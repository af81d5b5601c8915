package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.Views.findText;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hv.galsarel.GalsarelApp;
import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.base.R;
import com.hv.galsarel.services.PlayerService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.storage.Station;
import testsupport.AppStart;
import testsupport.ServerRule;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class SearchListFragmentTest {

    @Rule
    public final ServerRule api = new ServerRule();

    /** The search tab shows its list; searching "jazz" on submit lists the catalogue's jazz station and not its rock one; a tap queues it to play. */
    @Test
    public void searchJazzShowsJazzStationAndTapPlaysIt() {
        bindPlayer();
        searchJazzAndTapIt(Robolectric.buildActivity(DashBoardActivity.class, new Intent()).setup().get());
    }

    /** With the server's config naming Algolia, the same search goes through the Algolia engine to the server's index. */
    @Test
    public void algoliaSearchShowsJazzStationAndTapPlaysIt() {
        System.setProperty("stubserver.searchProvider", "algolia");
        try {
            bindPlayer();
            searchJazzAndTapIt(AppStart.dashboard());
            assertTrue(api.server.counts().containsKey("algolia:stations"));
            assertFalse(api.server.counts().containsKey("search"));
        } finally {
            System.clearProperty("stubserver.searchProvider");
        }
    }

    /** A long press on a result opens the station's menu and does not also play it as a tap would. */
    @Test
    public void longPressOnResultOpensMenuWithoutPlaying() {
        bindPlayer();
        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class, new Intent()).setup().get();
        View item = clickableParent(searchJazz(dash));
        long down = SystemClock.uptimeMillis();
        item.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(10);
        item.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        for (int i = 0; i < 10; i++) waitForBackground();

        assertNotNull(dash.getCurrentFragment().getParentFragmentManager().findFragmentByTag("ctx_menu"));
        assertNull(((GalsarelApp) RuntimeEnvironment.getApplication()).getPlayerManager().getCurrentStation());
    }

    /** A result that plays stays marked as playing when a config refresh rebuilds the list. */
    @Test
    public void playingResultStaysMarkedAfterConfigRefresh() {
        bindPlayer();
        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class, new Intent()).setup().get();
        searchJazzAndTapIt(dash);
        View screen = dash.getCurrentFragment().getView();
        Waits.waitFor(() -> playingShown(screen));
        // The play's history and favourites reloads settle first; each ends with its own playback refresh.
        for (int i = 0; i < 20; i++) waitForBackground();
        assertTrue(playingShown(screen));

        LocalBroadcastManager.getInstance(dash).sendBroadcast(new Intent("com.hv.galsarel.BROADCAST_CONFIG_SUCCESS"));
        idle(5);
        assertTrue(playingShown(screen));
    }

    /** Whether the jazz station's row shows the play indicator (its logo then takes taps). */
    private static boolean playingShown(View screen) {
        View row = findText(screen, "Harbour Jazz");
        return row != null && clickableParent(row).findViewById(R.id.item_logo).isClickable();
    }

    /** Robolectric binds no service by itself: it is handed the player service that the app binds. */
    private static void bindPlayer() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, PlayerService.class).setAction("com.hv.galsarel.PLAYER_BIND");
        PlayerService service = Robolectric.buildService(PlayerService.class, bind).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), service.onBind(bind));
    }

    private static void searchJazzAndTapIt(DashBoardActivity dash) {
        Application app = RuntimeEnvironment.getApplication();
        View row = searchJazz(dash);

        // The tap hands the results to the player as its queue, with the tapped station first.
        clickableParent(row).performClick();
        ArrayList<Station> queue = ((GalsarelApp) app).getQueueManager().getQueue();
        for (int i = 0; i < 100 && queue.isEmpty(); i++) {
            waitForBackground();
            queue = ((GalsarelApp) app).getQueueManager().getQueue();
        }
        assertEquals("harbour-jazz", queue.get(0).uri);
    }

    /** Searches "jazz" on submit; returns the catalogue's jazz station's row, after checking that its rock one is not listed. */
    private static View searchJazz(DashBoardActivity dash) {
        // The search tab, then its search field, opens the search screen.
        dash.findViewById(R.id.nav_2).performClick();
        idle(5);
        // The tab shows its own list first: the catalogue's genres.
        Waits.waitFor(() -> findText(dash.getSelectedFragment().getView(), "Blues") != null);
        dash.getSelectedFragment().getView().findViewById(R.id.searchField).performClick();
        idle(5);
        SearchListFragment search = (SearchListFragment) dash.getCurrentFragment();

        EditText field = search.getView().findViewById(R.id.searchEditInline);
        field.setText("jazz");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        View row = null;
        for (int i = 0; i < 100 && row == null; i++) {
            waitForBackground();
            row = findText(search.getView(), "Harbour Jazz");
        }
        assertNotNull(row);
        assertNull(findText(search.getView(), "North Rock FM"));
        return row;
    }

    private static void idle(int steps) {
        for (int i = 0; i < steps; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Lets the main looper run and gives the app's background threads (server calls, station store) real time. */
    public static void waitForBackground() {
        idle(1);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static View clickableParent(View view) {
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }
}
