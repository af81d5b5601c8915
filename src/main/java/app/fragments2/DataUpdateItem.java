/*
 * A menu row that opens the station data update flow through StationLinks. It uses the same
 * attachment guard as the other rows, but unlike the contact and problem rows it does not call
 * refreshTheme first.
 */
package app.fragments2;

import android.view.View;

import com.hv.galsarel.translations.R;

import app.contextmenu.item.MenuItemType7;
import app.playservices.StationLinks;

/**
 * Row that sends broadcasters to the station data update flow. getSummaryText supplies the row's
 * description text.
 */
class DataUpdateItem extends MenuItemType7 {

    final ReportListFragment fragment;

    DataUpdateItem(final ReportListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * This forces the row to show regardless of the base class default.
     */
    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public int getDefaultTitleRes() {
        return R.string.report_list_data_update_title;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            // A tap after detachment does nothing, because openUpdateStation needs a live
            // activity.
            if (fragment.isAdded() && fragment.getActivity() != null) {
                StationLinks.openUpdateStation(fragment.getActivity());
            }
        };
    }

    @Override
    public String getSummaryText() {
        // Fragment.getResources needs an attached context, so this should only be called while the
        // fragment is added.
        return fragment.getResources().getString(R.string.report_list_data_update_desc);
    }
}
