/*
 * Checks the recent stations tab end to end. A station is written through the recent table's async
 * update, the dashboard opens tab 7, and the test waits until the list shows the station's name.
 * It then performs the toolbar item titled with the clear-recent string and confirms the dialog
 * tagged "confirm". It finishes once the table returns no rows and the list no longer shows the
 * name.
 */
package app.fragments2;

import static org.robolectric.Shadows.shadowOf;
import static testsupport.Views.showsText;
import static testsupport.Waits.await;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.data.RecentTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.storage.Station;

@RunWith(RobolectricTestRunner.class)
public class RecentStationsFragmentTest {

    /** The recent stations screen lists a played station; "clear recent" empties the list. */
    @Test
    public void recentStationsShowPlayedAndClearAll() {
        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        RecentTable recents = new RecentTable();
        recents.setContext(dash);
        Station jazz = new Station();
        jazz.uri = "harbour-jazz";
        jazz.name = "Harbour Jazz";
        // Lambdas may only capture effectively final locals, so the completion callback sets an
        // array element instead of a boolean variable.
        boolean[] played = new boolean[1];
        recents.updateRecentEntryAsync(jazz, () -> played[0] = true, "test");
        await(() -> played[0]);

        // The More menu's recent stations row opens tab 7.
        dash.openTabById(7);
        // Running the looper commits the pending fragment transaction, so getVisibleFragment
        // returns the recent stations fragment for the cast.
        shadowOf(Looper.getMainLooper()).idle();
        RecentStationsFragment recent = (RecentStationsFragment) dash.getVisibleFragment();
        ListView list = recent.getListView2();
        await(() -> showsText(list, "Harbour Jazz"));

        Toolbar toolbar = recent.getToolbar();
        String clear = dash.getString(com.hv.galsarel.translations.R.string.recent_clear_recent);
        // Items are matched by title rather than id. contentEquals compares the String with the
        // CharSequence that getTitle returns.
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            MenuItem item = toolbar.getMenu().getItem(i);
            if (clear.contentEquals(item.getTitle())) {
                ((MenuBuilder) toolbar.getMenu()).performItemAction(item, 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // requireDialog throws if the fragment has no dialog, so this fails fast when the clear
        // item opened nothing.
        DialogFragment confirm = (DialogFragment) dash.getSupportFragmentManager().findFragmentByTag("confirm");
        ((AlertDialog) confirm.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        await(() -> recents.selectList(null, null, null).isEmpty() && !showsText(list, "Harbour Jazz"));
    }
}
