package app.explore;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testsupport.Views.findText;

import android.content.Intent;
import android.view.View;

import com.hv.galsarel.activities.DashBoardActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.search.SearchListFragmentTest;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class HomeExploreFragmentTest {

    @Rule
    public final ServerRule api = new ServerRule();

    /** The explore tab shows the server's feed; its "Popular" tile opens the paged station list. */
    @Test
    public void popularTileOpensStationList() {
        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class, new Intent()).setup().get();
        dash.openTabById(0);

        View tile = null;
        for (int i = 0; i < 100 && tile == null; i++) {
            SearchListFragmentTest.waitForBackground();
            tile = findText(dash.getWindow().getDecorView(), "Popular");
        }
        assertNotNull(tile);
        while (!tile.hasOnClickListeners()) tile = (View) tile.getParent();
        tile.performClick();

        View station = null;
        for (int i = 0; i < 100 && station == null; i++) {
            SearchListFragmentTest.waitForBackground();
            station = findText(dash.getWindow().getDecorView(), "Harbour Jazz");
        }
        assertTrue(dash.getCurrentFragment() instanceof ExploreListFragment);
        assertNotNull(station);
    }
}
