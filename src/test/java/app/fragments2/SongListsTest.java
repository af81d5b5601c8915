package app.fragments2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Views.showsText;
import static testsupport.Waits.waitFor;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.data.FavSongsTable;
import com.hv.galsarel.data.HistoryItem;
import com.hv.galsarel.data.HistoryTable;
import com.hv.galsarel.translations.R;

import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.player3.TrackTitle;
import app.storage.Station;

@RunWith(RobolectricTestRunner.class)
public class SongListsTest {

    /** Played tracks show under today's header; a long-press selection deleted from the action mode leaves the list and the history. */
    @Test
    public void recentSongsShowPlayedAndDeleteSelected() {
        // The framework's clock (DateUtils.isToday) reads the wall time that the app stores, as on a device.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        HistoryTable history = new HistoryTable();
        history.setContext(dash);
        Station jazz = new Station();
        jazz.uri = "harbour-jazz";
        jazz.name = "Harbour Jazz";
        history.updateHistoryEntryAsync(jazz, new TrackTitle().parse("Nina Simone - Feeling Good"));
        history.updateHistoryEntryAsync(jazz, new TrackTitle().parse("Miles Davis - So What"));
        waitFor(() -> songTitles(history).size() == 2);

        // The More menu's recent songs row opens tab 8.
        dash.openTabById(8);
        shadowOf(Looper.getMainLooper()).idle();
        RecentSongsFragment recent = (RecentSongsFragment) dash.getVisibleFragment();
        ListView list = recent.getListView2();
        waitFor(() -> showsText(list, "Nina Simone - Feeling Good") && showsText(list, "Miles Davis - So What"));
        assertEquals(dash.getString(R.string.date_today), ((TextView) list.getChildAt(0).findViewById(com.hv.galsarel.base.R.id.item_header)).getText().toString());

        cancelClearAll(dash, recent.getToolbar(), R.string.history_clear_history);
        deleteRow(dash, list, "Miles Davis - So What");

        waitFor(() -> songTitles(history).size() == 1 && !showsText(list, "Miles Davis - So What"));
        assertEquals(List.of("Feeling Good"), songTitles(history));
    }

    /** Songs played on the same day of two months stand under a date header each. */
    @Test
    public void recentSongsOfTwoMonthsGetAHeaderEach() {
        HistoryTable history = new HistoryTable();
        history.setContext(RuntimeEnvironment.getApplication());
        for (int month : new int[]{Calendar.JANUARY, Calendar.FEBRUARY}) {
            Calendar played = Calendar.getInstance();
            played.set(2024, month, 5, 12, 0);
            HistoryItem item = new HistoryItem();
            item.song_title = "Feeling Good";
            item.play_date = played.getTimeInMillis();
            history.insert(item);
        }
        assertEquals(2, history.selectList(null, null, null).stream().filter(item -> item.isSection == 1).count());
    }

    /** Favourite songs are listed; a long-press selection deleted from the action mode leaves the list and the table. */
    @Test
    public void favouriteSongsShowSavedAndDeleteSelected() {
        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        FavSongsTable favs = new FavSongsTable();
        favs.setContext(dash);
        favs.updateFavStatus("Nina Simone", "Feeling Good", null);
        favs.updateFavStatus("Miles Davis", "So What", null);
        waitFor(() -> favs.selectList(null, null, null).size() == 2);

        // The More menu's favourite songs row opens tab 5.
        dash.openTabById(5);
        shadowOf(Looper.getMainLooper()).idle();
        FavouriteSongsFragment fav = (FavouriteSongsFragment) dash.getVisibleFragment();
        ListView list = fav.getListView2();
        waitFor(() -> showsText(list, "Feeling Good") && showsText(list, "So What"));

        cancelClearAll(dash, fav.getToolbar(), R.string.fav_songs_delete_all);
        deleteRow(dash, list, "So What");

        waitFor(() -> favs.selectList(null, null, null).size() == 1 && !showsText(list, "So What"));
        assertEquals("Feeling Good", favs.selectList(null, null, null).get(0).title);
    }

    /** Taps the toolbar's clear-all item and answers Cancel: nothing may be deleted. */
    private static void cancelClearAll(DashBoardActivity dash, Toolbar toolbar, int clearLabel) {
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            if (dash.getString(clearLabel).contentEquals(toolbar.getMenu().getItem(i).getTitle())) {
                ((MenuBuilder) toolbar.getMenu()).performItemAction(toolbar.getMenu().getItem(i), 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) dash.getSupportFragmentManager().findFragmentByTag("confirm");
        ((AlertDialog) confirm.requireDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-clicks the row showing text, taps the action mode's delete item and confirms. */
    private static void deleteRow(DashBoardActivity dash, ListView list, String text) {
        int row = 0;
        while (!showsText(list.getChildAt(row), text)) row++;
        int position = list.getFirstVisiblePosition() + row;
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
        // The action mode bar shows its delete item as a button described by its title.
        describedAs(dash.getWindow().getDecorView(), dash.getString(R.string.label_delete)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) dash.getSupportFragmentManager().findFragmentByTag("confirm_del");
        ((AlertDialog) confirm.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The history's song rows (the provider adds a date header row before each day). */
    private static List<String> songTitles(HistoryTable history) {
        return history.selectList(null, null, null).stream().filter(item -> item.isSection == 0).map(item -> item.song_title).collect(Collectors.toList());
    }

    private static View describedAs(View view, String text) {
        if (text.contentEquals(view.getContentDescription() == null ? "" : view.getContentDescription())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = describedAs(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
