/*
 * Callbacks a list screen raises toward its owner: clicks, long clicks, menu and selection on
 * Station entries, raw touches, list updates and changes, header actions, section clicks, and load
 * errors carrying a page and a code.
 */
package app.ads3;

import android.view.MotionEvent;

import app.feed.items.SearchTitleItem;
import app.storage.Station;

import java.util.ArrayList;

public interface ListEventListener {
    void onItemClick(Station entry);

    void onItemMenu(Station entry);

    void onItemLongClick(Station entry);

    void onItemSelected(Station entry);

    void onTouch(MotionEvent event);

    void onListUpdated(ArrayList<Station> entries);

    void onData(Object o);

    void onItemsChanged(Station entry, ArrayList<Station> list);

    void onHeaderAction(SearchTitleItem item);

    void onError(int page, String code);

    void onSectionClick(Station entry, ArrayList<Station> items);
}
