package com.hv.galsarel.activities;

import static app.picker.FavouritesFragmentTest.addFavourite;
import static app.picker.FavouritesFragmentTest.await;
import static app.picker.FavouritesFragmentTest.findRow;
import static app.picker.FavouritesFragmentTest.openFavourites;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.hv.galsarel.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.storage.StationRepository;

@RunWith(RobolectricTestRunner.class)
public class FavStationsEditorTest {

    /** A long press on a favourite opens the editor; deleting the row there removes the favourite. */
    @Test
    public void deletingInTheEditorRemovesTheFavourite() {
        StationRepository repository = addFavourite();
        DashBoardActivity dash = openFavourites();
        RecyclerView.ViewHolder card = findRow(dash.getSelectedFragment().requireView().findViewById(R.id.recycler),
                R.id.item_title, "Harbour Jazz");
        card.itemView.findViewById(R.id.item_root_bg).performLongClick();

        Intent next = shadowOf(dash).getNextStartedActivity();
        while (next != null && !FavStationsEditor.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(dash).getNextStartedActivity();
        }
        assertNotNull(next);
        FavStationsEditor editor = Robolectric.buildActivity(FavStationsEditor.class, next).setup().get();

        RecyclerView.ViewHolder row = findRow(editor.findViewById(R.id.recycler), R.id.stationName, "Harbour Jazz");
        row.itemView.findViewById(R.id.action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        String delete = editor.getString(com.hv.galsarel.translations.R.string.fav_edit_context_delete);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (delete.equals(String.valueOf(menu.getAdapter().getItem(i)))) {
                menu.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment confirm = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("confirm_del");
        ((AlertDialog) confirm.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        await(() -> repository.selectFavStationsOrdered().isEmpty());
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }
}
