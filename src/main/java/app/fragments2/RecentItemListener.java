/*
 * Sends the action buttons of a station row to the fragment, reached through the adapter. Share
 * goes to a helper, the alarm action opens the playlist dialog and the favorite toggle goes to the
 * station repository. Auto-off does nothing.
 */
package app.fragments2;

import com.hv.galsarel.proto.views.StationItemViewDefault;

import app.cover.VariousHelper;
import app.storage.Station;

class RecentItemListener implements StationItemViewDefault.ActionListener {
    final RecentAdapter adapter;
    RecentItemListener(RecentAdapter adapter)
    {
        this.adapter = adapter;
    }
    @Override
    public void onShare(Station station) {
        if (adapter.fragment.getActivity() != null) {
            VariousHelper.shareStation(adapter.fragment.getActivity(), station);
        }
    }

    @Override
    public void onAutoOff(Station station) {

    }

    @Override
    public void onSetAlarm(Station station) {
        adapter.fragment.showPlaylistDialog(station);
    }

    @Override
    public void onFavoriteToggled(Station station) {
        adapter.fragment.stationStore.changeFavStatus(station, "RecentStation item click", null, "history");
    }
}
