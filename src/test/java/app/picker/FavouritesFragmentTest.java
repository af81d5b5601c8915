/*
 * Drives the dashboard's favourites tab under Robolectric. A station is stored as a favourite, the
 * activity is built with a player service bound by hand, and the tab is opened through its
 * navigation view. The three tests then tap a card, remove the favourite through the card's
 * station menu, or long-press a tile in the queue strip. They check the queue manager, the
 * repository and the fragment manager. The public static helpers addFavourite, openFavourites and
 * findRow are the shared setup, and each test stores its data before it opens the tab.
 */
package app.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Waits.await;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.hv.galsarel.GalsarelApp;
import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.base.R;
import com.hv.galsarel.services.PlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.dialog.StationContextMenuFragment;
import app.storage.Station;
import app.storage.StationRepository;
import testsupport.Playing;
import testsupport.Views;

@RunWith(RobolectricTestRunner.class)
public class FavouritesFragmentTest {

    /** Tapping a favourite's card plays it and makes the favourites the play queue. */
    @Test
    public void tappingAFavouriteSetsTheQueue() {
        addFavourite();
        DashBoardActivity dash = openFavourites();
        // The cards are bound asynchronously, so findRow waits until a bound row's item_title
        // shows the station name.
        RecyclerView.ViewHolder card = findRow(dash.getSelectedFragment().requireView().findViewById(R.id.recycler),
                R.id.item_title, "Harbour Jazz");

        card.itemView.findViewById(R.id.item_root_bg).performClick();
        // Running the looper executes the work the click posted, so the queue is set before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // The favourites list becomes the queue, and with one stored favourite the queue must hold
        // exactly that station.
        ArrayList<Station> queue = ((GalsarelApp) dash.getApplication()).getQueueManager().getQueue();
        assertEquals(1, queue.size());
        assertTrue("harbour-jazz".equals(queue.get(0).uri));
    }

    /** A card's more button opens the station menu; its "remove from favourites" item removes the favourite. */
    @Test
    public void stationMenuRemovesTheFavourite() {
        StationRepository repository = addFavourite();
        DashBoardActivity dash = openFavourites();
        RecyclerView.ViewHolder card = findRow(dash.getSelectedFragment().requireView().findViewById(R.id.recycler),
                R.id.item_title, "Harbour Jazz");

        card.itemView.findViewById(R.id.actionFrame).performClick();
        // Running the looper commits the menu fragment that the more button adds under the tag
        // ctx_menu.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment menu = dash.getSupportFragmentManager().findFragmentByTag("ctx_menu");
        assertTrue(menu instanceof StationContextMenuFragment);

        // The menu lists its entries in its own RecyclerView; the row whose itemText equals the
        // remove-from-favourites label is clicked.
        RecyclerView items = menu.requireView().findViewById(R.id.recycler);
        findRow(items, R.id.itemText, dash.getString(com.hv.galsarel.translations.R.string.favorites_context_delete))
                .itemView.performClick();

        // The removal completes asynchronously, so the test awaits an empty favourites query. The
        // idle that follows runs the menu's dismissal before isAdded is checked.
        await(() -> repository.selectFavStationsOrdered().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu.isAdded());
    }

    /** A long press on a station of the queue strip above the cards opens its menu and does not also play it. */
    @Test
    public void longPressOnTheQueueStripOpensTheMenuOnly() {
        // A station with the same uri and name as the favourite is set as the queue, so the strip
        // above the cards shows one tile.
        Station jazz = new Station();
        jazz.uri = "harbour-jazz";
        jazz.name = "Harbour Jazz";
        ArrayList<Station> queue = new ArrayList<>();
        queue.add(jazz);
        addFavourite();
        ((GalsarelApp) RuntimeEnvironment.getApplication()).getQueueManager().setQueue(queue, false);
        DashBoardActivity dash = openFavourites();
        RecyclerView list = dash.getSelectedFragment().requireView().findViewById(R.id.recycler);
        View[] tile = new View[1];
        // Adapter position 0 holds the strip. The assignment inside the condition keeps the view
        // showing the name once the strip is bound.
        await(() -> list.findViewHolderForAdapterPosition(0) != null
                && (tile[0] = Views.findText(list.findViewHolderForAdapterPosition(0).itemView, "Harbour Jazz")) != null);
        while (!(tile[0].getParent() instanceof RecyclerView)) tile[0] = (View) tile[0].getParent();
        while (Playing.nextStart() != null) ;

        // The tile was walked up to the RecyclerView's direct child, which receives touches as a
        // whole. Draining Playing.nextStart beforehand drops earlier starts, so the final
        // assertNull sees only starts caused by this press.
        long down = SystemClock.uptimeMillis();
        tile[0].dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The looper clock moves past the long-press timeout plus 100 ms between down and up, so
        // the long-press callback fires first; the up event must then not count as a tap.
        shadowOf(Looper.getMainLooper()).idleFor(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        tile[0].dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dash.getSupportFragmentManager().findFragmentByTag("ctx_menu") instanceof StationContextMenuFragment);
        assertNull(Playing.nextStart());
    }

    /**
     * changeFavStatus reports through the results callback. Awaiting one result means the
     * favourite is stored before the repository is returned for later queries.
     */
    public static StationRepository addFavourite() {
        StationRepository repository = new StationRepository();
        repository.setContext(RuntimeEnvironment.getApplication());
        List<Boolean> results = new ArrayList<>();
        Station jazz = new Station();
        jazz.uri = "harbour-jazz";
        jazz.name = "Harbour Jazz";
        repository.changeFavStatus(jazz, "test", results::add, null);
        await(() -> results.size() == 1);
        return repository;
    }

    /** Opens the dashboard's favourites tab, with the player service that the app binds. */
    public static DashBoardActivity openFavourites() {
        // Robolectric only hands out a binder that was registered for the component. The service
        // is created with the same bind intent, and its onBind result is registered so the
        // activity's bindService connects to it.
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric binds no service by itself: it is handed the player service that the app binds.
        Intent bind = new Intent(context, PlayerService.class).setAction("com.hv.galsarel.PLAYER_BIND");
        PlayerService service = Robolectric.buildService(PlayerService.class, bind).create().get();
        shadowOf((Application) context).setComponentNameAndServiceForBindService(
                new ComponentName(context, PlayerService.class), service.onBind(bind));

        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        // nav_4 is the favourites tab; the idle that follows commits the fragment switch.
        dash.findViewById(R.id.nav_4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dash;
    }

    /** The row of the list whose text view shows the text, once it is there. */
    public static RecyclerView.ViewHolder findRow(RecyclerView list, int textId, String text) {
        // The one-element array lets the lambda record the match. Only attached children are
        // scanned, so an off-screen row is never found, and if several rows match, the last one
        // wins. assertNotNull gives a clear failure should await return without a row.
        RecyclerView.ViewHolder[] row = new RecyclerView.ViewHolder[1];
        await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
                TextView title = holder.itemView.findViewById(textId);
                if (title != null && text.contentEquals(title.getText())) {
                    row[0] = holder;
                }
            }
            return row[0] != null;
        });
        assertNotNull(row[0]);
        return row[0];
    }
}
