package com.hv.galsarel.activities.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;

import androidx.leanback.widget.ListRow;

import com.hv.galsarel.R;
import com.hv.galsarel.services.PlayerService;
import com.hv.galsarel.tv.dash.DashFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import app.player3.ServiceUtil;
import app.storage.Station;
import testsupport.Playing;
import testsupport.ServerRule;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class DashBoardActivityTVTest {

    @Rule
    public final ServerRule api = new ServerRule();

    /**
     * Rebuilt by bindPlayer before each test; tests read playback state from this instance.
     */
    private ServiceController<PlayerService> player;

    @Before
    public void bindPlayer() {
        // Robolectric hands a bound connection no binder unless it is given the service's one; the
        // binding of an earlier test's service is dropped, as a new process has none.
        Application app = RuntimeEnvironment.getApplication();
        ServiceUtil.unbind(app, "test");
        player = Robolectric.buildService(PlayerService.class).create();
        // The binder returned for the PLAYER_BIND action is the one the app's own connection must
        // receive.
        IBinder binder = player.get().onBind(new Intent("com.hv.galsarel.PLAYER_BIND"));
        // Maps the PlayerService component to this binder, so any bindService for it in the app
        // connects to this instance.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), binder);
    }

    @Test
    public void choosingAFavouriteInTheRowsPlaysItInTheTvPlayerWhoseStopButtonStopsIt() throws Exception {
        TvTestSupport.addFavourite("harbour-jazz", "Harbour Jazz");
        DashBoardActivityTV activity = TvTestSupport.startDashboard();
        DashFragment dash = (DashFragment) activity.getSupportFragmentManager().findFragmentByTag("dash");
        // The favourites, the stations near the user and the genre lists.
        Waits.waitFor(() -> dash.getAdapter().size() == 3);
        // The first row must be the favourites row, found by its translated header name.
        assertEquals(activity.getString(R.string.tv_row_favourites), ((ListRow) dash.getAdapter().get(0)).getHeaderItem().getName());

        TvTestSupport.card(activity, "Harbour Jazz").performClick();

        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivityTV.class.getName(), started.getComponent().getClassName());
        // Playing.until drives the service until playback begins; the assert after it fails if the
        // condition was never met.
        Playing.until(player, () -> player.get().isPlaying());
        assertTrue(player.get().isPlaying());

        PlayerActivityTV screen = Robolectric.buildActivity(PlayerActivityTV.class, started).setup().get();
        // While a station plays, the play_button acts as stop, so clicking it has to end playback.
        View stop = screen.findViewById(R.id.play_button);
        assertTrue(stop.isShown());
        stop.performClick();
        Playing.until(player, () -> !player.get().isPlaying());
        assertFalse(player.get().isPlaying());
    }

    @Test
    public void theRadioTvLinkOfARecommendationPlaysTheStationAndBackClosesThePlayer() throws Exception {
        Station station = new Station();
        station.uri = "harbour-jazz";
        station.name = "Harbour Jazz";
        // The link's path is the station's getSimpleContent(), which the dashboard reads to choose
        // the station to play.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("galsarel://radio_tv/" + station.getSimpleContent()));

        DashBoardActivityTV activity = Robolectric.buildActivity(DashBoardActivityTV.class, link).setup().get();
        // Opening the link has the dashboard start the player at once, without a card being
        // clicked.
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        Playing.until(player, () -> player.get().isPlaying());
        assertTrue(player.get().isPlaying());

        PlayerActivityTV screen = Robolectric.buildActivity(PlayerActivityTV.class, started).setup().get();
        // Back is sent as a full down and up pair, since the screen may act on either event.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }
}
