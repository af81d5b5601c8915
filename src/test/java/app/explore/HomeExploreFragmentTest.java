package app.explore;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

    private static View findText(View view, String text) {
        // A station row shows its name on the first line of the text and the subtitle below it.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().split("\n")[0])) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
