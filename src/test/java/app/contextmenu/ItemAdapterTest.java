/*
 * Builds an ItemAdapter with two ContextMenuItems in a RecyclerView on a bare activity and lays it
 * out by hand. It then checks the second row's text and that clicking the row hands that same item
 * to the listener.
 */
package app.contextmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hv.galsarel.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The station context menu's list: ItemAdapter shows each item in a ContextMenuItemHolder and a
 * tap returns that item to the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemAdapterTest {

    @Test
    public void showsItemsAndReturnsTheChosenOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<ContextMenuItem> items = new ArrayList<>();
        items.add(new ContextMenuItem("Share", 0, 1));
        items.add(new ContextMenuItem("Add to favourites", 0, 2));
        // A one-element array lets the listener lambda store the chosen item, as a lambda can only
        // capture effectively final locals.
        ContextMenuItem[] chosen = new ContextMenuItem[1];

        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new ItemAdapter(items).setListener(item -> chosen[0] = item));
        activity.setContentView(list);
        // Measuring and laying out at 1080 by 1920 by hand makes the RecyclerView create its rows
        // at once, without waiting for a frame.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        assertEquals(2, list.getChildCount());
        View second = list.getChildAt(1);
        assertEquals("Add to favourites", ((TextView) second.findViewById(R.id.itemText)).getText().toString());

        second.performClick();

        // assertSame requires the very item object from the list, not an equal copy.
        assertSame(items.get(1), chosen[0]);
    }
}
