package app.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testsupport.Views.findText;
import static testsupport.Waits.waitFor;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.base.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.feed.items.ListItem;
import app.feed.items.TitleLinkItem;
import app.search.SearchListFragmentTest;
import app.station.ItemParser;
import explore.ListStatus;
import explore.StationsAdapter;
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

    /** A block whose module is null leaves the rest of the feed, and a block whose link has a footer text ends with that link's row. */
    @Test
    public void feedParsesPastNullModuleAndKeepsFooterLink() {
        List<JsonObject> blocks = Arrays.asList(
                JsonParser.parseString("{\"module\": null, \"label\": \"News\"}").getAsJsonObject(),
                JsonParser.parseString("{\"module\": \"lists\", \"label\": \"Genres\", \"items\": [{\"label\": \"Jazz\", \"button\": \"1 station\"}],"
                        + " \"next\": {\"label\": \"Genres\", \"footer_button\": \"All genres\"}}").getAsJsonObject());
        ArrayList<ListItem> items = new ItemParser().setItems(blocks).setContext(RuntimeEnvironment.getApplication()).parseItems();

        ListItem last = items.get(items.size() - 1);
        assertTrue(last instanceof TitleLinkItem);
        assertEquals("All genres", ((TitleLinkItem) last).next.footer_button);
    }

    /** With stations shown, the next page's loading and its end turn the last row into the loader and back in place: no row is said to come or go. */
    @Test
    public void loadStateWithStationsShownChangesTheLastRowInPlace() {
        StationsAdapter adapter = popularListAdapter();
        List<String> told = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeChanged(int start, int count) { told.add("changed " + start); }
            @Override public void onItemRangeInserted(int start, int count) { told.add("inserted " + start); }
            @Override public void onItemRangeRemoved(int start, int count) { told.add("removed " + start); }
        });

        adapter.setLoadState(ListStatus.RUNNING_STATUS);
        adapter.setLoadState(ListStatus.SUCCESS_STATUS);

        assertEquals(Arrays.asList("changed 16", "changed 16"), told);
    }

    /** Submitting no list clears the shown stations. */
    @Test
    public void submittingNoListClearsTheStations() {
        StationsAdapter adapter = popularListAdapter();

        adapter.submitList(null);

        assertEquals(0, adapter.getItemCount());
    }

    /** The "Popular" list opened on the dashboard, its 16 stations and the trailing row loaded. */
    private StationsAdapter popularListAdapter() {
        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class, new Intent()).setup().get();
        ExploreListFragment list = ExploreListFragment.newInstance(api.server.root() + "explore/list/popular", "Popular");
        dash.addFragment(null, list);
        waitFor(() -> list.getView() != null && ((RecyclerView) list.getView().findViewById(R.id.recycler)).getAdapter().getItemCount() == 17);
        return (StationsAdapter) ((RecyclerView) list.getView().findViewById(R.id.recycler)).getAdapter();
    }
}
