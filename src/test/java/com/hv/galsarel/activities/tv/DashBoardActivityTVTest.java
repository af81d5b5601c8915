package com.hv.galsarel.activities.tv;

import static com.hv.galsarel.activities.tv.TvTestSupport.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.hv.galsarel.services.PlayerService;
import com.hv.galsarel.stubserver.ApiServer;
import com.hv.galsarel.tv.dash.DashFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import api.RadioApi;
import app.storage.Station;

@RunWith(RobolectricTestRunner.class)
public class DashBoardActivityTVTest {

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(RadioApi.API_ROOT_PROPERTY, server.root());
        // Robolectric hands a bound connection no binder unless it is given the service's one.
        Application app = RuntimeEnvironment.getApplication();
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        IBinder binder = service.onBind(new Intent("com.hv.galsarel.PLAYER_BIND"));
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), binder);
    }

    @After
    public void stopServer() {
        System.clearProperty(RadioApi.API_ROOT_PROPERTY);
        server.stop();
    }

    @Test
    public void choosingAStationInTheRowsPlaysItInTheTvPlayer() {
        DashBoardActivityTV activity = Robolectric.buildActivity(DashBoardActivityTV.class).setup().get();
        DashFragment dash = (DashFragment) activity.getSupportFragmentManager().findFragmentByTag("dash");
        // No favourites yet: the rows are the stations near the user and the genre lists.
        await(() -> dash.getAdapter().size() == 2);

        ListRow local = (ListRow) dash.getAdapter().get(0);
        ObjectAdapter stations = local.getAdapter();
        Station first = (Station) stations.get(0);
        dash.getOnItemViewClickedListener().onItemClicked(null, first, null, local);

        assertEquals(PlayerActivityTV.class.getName(), TvTestSupport.nextStarted(activity));
    }

    @Test
    public void theRadioTvLinkOfARecommendationPlaysTheStation() {
        Station station = new Station();
        station.uri = "harbour-jazz";
        station.name = "Harbour Jazz";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("galsarel://radio_tv/" + station.getSimpleContent()));

        DashBoardActivityTV activity = Robolectric.buildActivity(DashBoardActivityTV.class, link).setup().get();

        assertEquals(PlayerActivityTV.class.getName(), TvTestSupport.nextStarted(activity));
    }
}
