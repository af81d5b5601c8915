/*
 * Reloads the stations that have a non-null position, in position order, each time the provider
 * signals a change. The whole favorites set is then replaced and a redraw is posted.
 */
package app.fragments2;

import android.database.ContentObserver;
import android.os.Handler;

import com.hv.galsarel.proto.data.BaseEntry;

import app.storage.Station;

import java.util.ArrayList;

/**
 * Rebuilds fragment.favoriteUris whenever the station provider reports a change, then redraws the
 * list.
 */
class RecentContentObserver extends ContentObserver {
    final RecentStationsFragment fragment;
    RecentContentObserver(RecentStationsFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        // Stations with a position are the ones the fragment treats as favorites.
        fragment.stationStore.selectAsyncThread("position NOT NULL ", null, "position ASC", cursor -> {

            ArrayList<String> uris = new ArrayList<>();
            if(cursor!=null){
                if (cursor.moveToFirst()) {
                    do {
                        Station station = BaseEntry.fromCursor(cursor, Station.class);
                        if (station != null) {
                            uris.add(station.uri);
                        }
                    } while (cursor.moveToNext());
                }
                // If the cursor is null, uris stays empty and the favorites set is emptied below.
                cursor.close();
            }

            // Clear and refill happen under one lock, so isFavorite never sees a half-built set.
            synchronized (fragment.lock) {
                fragment.favoriteUris.clear();
                fragment.favoriteUris.addAll(uris);
            }

            // The redraw is posted to the list view, so it runs on that view's thread whichever
            // thread delivers the cursor.
            fragment.postNotifyDataSetChanged();
        });
    }
}
