/*
 * Drives the favourites editor, reached through the dashboard or built directly. A long press on a
 * favourite opens the editor, where the row's action menu deletes it after a confirmation dialog.
 * The drag handle plus the touch helper's onMove reorders rows, and leaving the editor stores the
 * order. Toolbar menu items start selection mode and select all. Favourites are seeded and rows
 * found with helpers from FavouritesFragmentTest, and results are checked in StationRepository,
 * waiting because its writes land later.
 */
package com.hv.galsarel.activities;

import static app.picker.FavouritesFragmentTest.addFavourite;
import static app.picker.FavouritesFragmentTest.findRow;
import static app.picker.FavouritesFragmentTest.openFavourites;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Waits.await;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.hv.galsarel.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.storage.Station;
import app.storage.StationRepository;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class FavStationsEditorTest {

    /** A long press on a favourite opens the editor; deleting the row there removes the favourite. */
    @Test
    public void deletingInTheEditorRemovesTheFavourite() {
        // addFavourite returns the repository holding the "Harbour Jazz" favourite that the rows
        // below look up.
        StationRepository repository = addFavourite();
        DashBoardActivity dash = openFavourites();
        RecyclerView.ViewHolder card = findRow(dash.getSelectedFragment().requireView().findViewById(R.id.recycler),
                R.id.item_title, "Harbour Jazz");
        // The long press is sent to the item_root_bg view inside the card rather than to the
        // card's root view.
        card.itemView.findViewById(R.id.item_root_bg).performLongClick();

        Intent next = shadowOf(dash).getNextStartedActivity();
        // Other activities the dashboard started are skipped until the editor's intent appears; a
        // null here means the editor was never started.
        while (next != null && !FavStationsEditor.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(dash).getNextStartedActivity();
        }
        assertNotNull(next);
        FavStationsEditor editor = Robolectric.buildActivity(FavStationsEditor.class, next).setup().get();

        RecyclerView.ViewHolder row = findRow(editor.findViewById(R.id.recycler), R.id.stationName, "Harbour Jazz");
        // The row's action view opens a popup menu, and the main looper is idled so the popup
        // exists before it is searched.
        row.itemView.findViewById(R.id.action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is reached through the latest popup window Robolectric recorded, and listIn
        // finds the first ListView inside its content.
        ListView menu = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // The delete entry is matched by its translated text rather than its position, so the
        // order of menu entries does not affect the test.
        String delete = editor.getString(com.hv.galsarel.translations.R.string.fav_edit_context_delete);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (delete.equals(String.valueOf(menu.getAdapter().getItem(i)))) {
                menu.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();

        // Deleting asks for confirmation in a dialog fragment tagged "confirm_del", and the
        // positive button is pressed to confirm.
        DialogFragment confirm = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("confirm_del");
        ((AlertDialog) confirm.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The delete reaches storage asynchronously, so the test waits until the repository holds
        // no favourites at all.
        await(() -> repository.selectFavStationsOrdered().isEmpty());
    }

    /** Opened from the favourites toolbar, dragging the first favourite below the second stores that order. */
    @Test
    public void draggingARowStoresTheNewOrder() throws Exception {
        StationRepository repository = addFavourite();
        // changeFavStatus reports through the callback, so collecting its values lets the test
        // wait until the second favourite is stored before opening the screen.
        List<Boolean> added = new ArrayList<>();
        Station blues = new Station();
        blues.uri = "delta-blues";
        blues.name = "Delta Blues";
        repository.changeFavStatus(blues, "test", added::add, null);
        Waits.waitFor(() -> added.size() == 1);
        DashBoardActivity dash = openFavourites();
        // The edit action is looked up in the favourites fragment's own view, not in the
        // activity's toolbar.
        dash.getSelectedFragment().requireView().findViewById(R.id.fav_action_edit).performClick();
        Intent edit = shadowOf(dash).getNextStartedActivity();
        // A plain assertEquals on the next intent is enough here, so the edit action must be the
        // first thing the dashboard starts after opening favourites.
        assertEquals(FavStationsEditor.class.getName(), edit.getComponent().getClassName());
        FavStationsEditor editor = Robolectric.buildActivity(FavStationsEditor.class, edit).setup().get();

        RecyclerView list = editor.findViewById(R.id.recycler);
        RecyclerView.ViewHolder first = findRow(list, R.id.stationName, "Harbour Jazz");
        RecyclerView.ViewHolder second = findRow(list, R.id.stationName, "Delta Blues");
        // ItemTouchHelper keeps its callback in the private mCallback field, so it is read by
        // reflection. The helper is taken to be the list's first item decoration.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0));
        // As during a drag: touch-down on the row's handle, onMove over the next row, release.
        first.itemView.findViewById(R.id.actionLeft).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // onMove is called directly with the dragged and target holders, the call ItemTouchHelper
        // makes while a row is dragged over another.
        drag.onMove(list, first, second);
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Leaving the editor comes before the check, and the wait then reads storage rather than
        // the list, so the new order must have been saved.
        editor.onBackPressed();

        // The expected order is delta-blues first and harbour-jazz second, the reverse of the
        // order the rows showed before the move.
        Waits.waitFor(() -> repository.selectFavStationsOrdered().size() == 2
                && "delta-blues".equals(repository.selectFavStationsOrdered().get(0).uri));
        assertEquals("harbour-jazz", repository.selectFavStationsOrdered().get(1).uri);
    }

    /** Select all, once selecting has begun, selects every favourite and the title counts them. */
    @Test
    public void selectAllWhileSelectingCountsEveryFavourite() {
        addFavourite();
        // The editor is built without an intent and still lists the stored favourites, which the
        // row lookup below relies on.
        FavStationsEditor editor = Robolectric.buildActivity(FavStationsEditor.class).setup().get();
        // Looking up the row first ensures the favourite is in the list before the menu items run.
        findRow(editor.findViewById(R.id.recycler), R.id.stationName, "Harbour Jazz");
        // Menu item 0 begins selecting and item 1 selects all; invoke() runs each the way a tap
        // would. The order matters because select all is tested once selecting has begun.
        Toolbar toolbar = editor.findViewById(R.id.toolbar);
        ((MenuItemImpl) toolbar.getMenu().getItem(0)).invoke();
        ((MenuItemImpl) toolbar.getMenu().getItem(1)).invoke();

        // With one favourite stored, the title must equal the selected-count string formatted with
        // "1".
        assertEquals(editor.getString(com.hv.galsarel.translations.R.string.action_mode_toolbar_selected_count, "1"),
                String.valueOf(editor.actionMode.getTitle()));
    }

    /**
     * Depth-first search for the first ListView in a view tree, returning null when there is none.
     * The instanceof test in the loop condition ends the loop at once for views that are not
     * groups.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }
}
