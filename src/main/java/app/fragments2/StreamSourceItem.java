/*
 * A menu row that shows the current station's info dialog. The tap is acted on only when the
 * fragment is attached to a ReportListActivity that has a station; it then calls StationInfoHelper
 * with a false flag.
 */
package app.fragments2;

import android.view.View;

import com.hv.galsarel.activities.ReportListActivity;
import com.hv.galsarel.translations.R;

import app.contextmenu.item.MenuItemType7;
import app.dialogs.StationInfoHelper;
import app.storage.Station;

class StreamSourceItem extends MenuItemType7 {

    final ReportListFragment fragment;

    StreamSourceItem(final ReportListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getDefaultTitleRes() {
        return R.string.station_action_stream_source_label;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            // The instanceof test also fails for a null activity, so no separate null check is
            // needed.
            if (fragment.isAdded() && fragment.getActivity() instanceof ReportListActivity) {
                final Station station = ((ReportListActivity) fragment.getActivity()).getStation();
                // Without a station the tap does nothing; no message is shown.
                if (station != null) {
                    StationInfoHelper.showStationInfo(fragment.getActivity(), station, false);
                }
            }
        };
    }
}
