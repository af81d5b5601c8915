/*
 * Callbacks a favourites screen raises for station taps, long presses, options, dragging, and
 * shop, refresh, edit and done actions.
 */
package app.dash;

import android.view.View;

import app.storage.Station;

public interface FavActionListener {

    void onPlayClick(View view, Station station);
    void onPlayLongClick(View view, Station station);

    void onShopOpen();
    void onRefresh();
    void onOptionsClick(View anchorView, Station item);
    void onEdit();
    void onDone();

    void onDragStart(View view, Station station);
    void onDragEnd(View view, Station station);

}
