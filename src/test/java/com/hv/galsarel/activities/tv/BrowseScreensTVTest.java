/*
 * Robolectric tests for the TV list screens against the ServerRule fake API. Each test reaches its
 * screen as the user would, building the next activity from the intent the previous one started,
 * and finds station cards by title through TvTestSupport.card, which waits until the card is on
 * screen. Choosing a card is checked by the class name of the next started activity.
 */
package com.hv.galsarel.activities.tv;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.hv.galsarel.tv.dash.DashFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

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
    public void searchingFromTheDashboardShowsTheMatchingStations() {
        DashBoardActivityTV dashboard = TvTestSupport.startDashboard();
        DashFragment dash = (DashFragment) dashboard.getSupportFragmentManager().findFragmentByTag("dash");
        // The search affordance of the dashboard's title view opens search; the intent it starts
        // is what builds the search screen.
        dash.getTitleViewAdapter().getSearchAffordanceView().performClick();
        Intent started = Shadows.shadowOf(dashboard).getNextStartedActivity();
        SearchActivityTV activity = Robolectric.buildActivity(SearchActivityTV.class, started).setup().get();

        EditText query = activity.findViewById(androidx.leanback.R.id.lb_search_text_editor);
        query.setText("jazz");
        // Sending IME_ACTION_SEARCH runs the query as pressing search on the keyboard would;
        // setting the text alone does not.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        TvTestSupport.card(activity, "Harbour Jazz").performClick();
        // Picking a result must start the TV player.
        assertEquals(PlayerActivityTV.class.getName(), TvTestSupport.nextStarted(activity));
    }

    @Test
    public void theFavouritesScreenListsTheFavouritesAndPlaysTheChosenOne() {
        // The favourite is stored, and its callback awaited, before the screen is built, so the
        // screen finds it when it loads.
        TvTestSupport.addFavourite("harbour-jazz", "Harbour Jazz");

        FavActivityTV activity = Robolectric.buildActivity(FavActivityTV.class).setup().get();

        TvTestSupport.card(activity, "Harbour Jazz").performClick();
        assertEquals(PlayerActivityTV.class.getName(), TvTestSupport.nextStarted(activity));
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void aGenreChosenOnTheDashboardListsItsStations() {
        DashBoardActivityTV dashboard = TvTestSupport.startDashboard();

        TvTestSupport.card(dashboard, "Blues").performClick();
        Intent started = Shadows.shadowOf(dashboard).getNextStartedActivity();
        ExploreListActivityTV activity = Robolectric.buildActivity(ExploreListActivityTV.class, started).setup().get();

        assertEquals("Blues", activity.getScreenTitle());
        // card() is called only for its wait: the genre list has to show the station's card.
        TvTestSupport.card(activity, "Harbour Jazz");
    }
}
