package com.hv.galsarel.activities.tv;

import static com.hv.galsarel.activities.tv.TvTestSupport.await;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ListRow;

import com.hv.galsarel.R;
import com.hv.galsarel.tv.dash.DashFragment;
import com.hv.galsarel.tv.dash.StationCardPresenter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import app.storage.Station;
import app.storage.StationRepository;
import search.TvSearchFragment;
import testsupport.ServerRule;

/**
 * The TV list screens: search, favourites and an explore list (a genre of the dashboard). Choosing
 * a station opens the TV player.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseScreensTVTest {

    @Rule
    public final ServerRule api = new ServerRule();

    @Test
    public void searchingShowsTheMatchingStations() {
        SearchActivityTV activity = Robolectric.buildActivity(SearchActivityTV.class).setup().get();
        TvSearchFragment search = (TvSearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);

        search.setSearchQuery("jazz", true);
        await(() -> search.getResultsAdapter().size() > 0);

        ListRow row = (ListRow) search.getResultsAdapter().get(0);
        assertEquals("Harbour Jazz", ((Station) row.getAdapter().get(0)).name);
    }

    @Test
    public void theFavouritesScreenListsTheFavouritesAndPlaysTheChosenOne() {
        Context context = RuntimeEnvironment.getApplication();
        StationRepository repository = new StationRepository();
        repository.setContext(context);
        Station jazz = new Station();
        jazz.uri = "harbour-jazz";
        jazz.name = "Harbour Jazz";
        List<Boolean> added = new ArrayList<>();
        repository.changeFavStatus(jazz, "test", added::add, null);
        await(() -> added.size() == 1);

        FavActivityTV activity = Robolectric.buildActivity(FavActivityTV.class).setup().get();
        VerticalGridSupportFragment grid = (VerticalGridSupportFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
        await(() -> grid.getAdapter().size() == 1);
        Station shown = (Station) grid.getAdapter().get(0);
        assertEquals("Harbour Jazz", shown.name);

        grid.getOnItemViewClickedListener().onItemClicked(null, shown, null, null);
        assertEquals(PlayerActivityTV.class.getName(), TvTestSupport.nextStarted(activity));
    }

    @Test
    public void aGenreChosenOnTheDashboardListsItsStations() {
        DashBoardActivityTV dashboard = Robolectric.buildActivity(DashBoardActivityTV.class).setup().get();
        DashFragment dash = (DashFragment) dashboard.getSupportFragmentManager().findFragmentByTag("dash");
        await(() -> dash.getAdapter().size() == 2);
        ListRow genres = (ListRow) dash.getAdapter().get(1);
        StationCardPresenter.ExploreLink jazzLink = null;
        for (int i = 0; i < genres.getAdapter().size(); i++) {
            StationCardPresenter.ExploreLink link = (StationCardPresenter.ExploreLink) genres.getAdapter().get(i);
            if ("Jazz".equals(link.title)) jazzLink = link;
        }

        dash.getOnItemViewClickedListener().onItemClicked(null, jazzLink, null, genres);
        Intent started = Shadows.shadowOf(dashboard).getNextStartedActivity();
        ExploreListActivityTV activity = Robolectric.buildActivity(ExploreListActivityTV.class, started).setup().get();
        VerticalGridSupportFragment grid = (VerticalGridSupportFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
        await(() -> grid.getAdapter().size() > 0);

        assertEquals("Jazz", activity.getScreenTitle());
        assertEquals("Harbour Jazz", ((Station) grid.getAdapter().get(0)).name);
    }
}
