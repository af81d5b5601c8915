/*
 * A menu row that opens a violation report page in the browser through VariousHelper.openUrl. It
 * acts only when the fragment is attached to a ReportListActivity whose station has a non-null
 * uri, and it calls refreshTheme before opening.
 */
package app.fragments2;

import android.view.View;

import com.hv.galsarel.activities.ReportListActivity;
import com.hv.galsarel.translations.R;

import app.contextmenu.item.MenuItemType7;
import app.cover.VariousHelper;
import app.storage.Station;

class ViolationItem extends MenuItemType7 {

    final ReportListFragment fragment;

    ViolationItem(final ReportListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getDefaultTitleRes() {
        return R.string.report_list_violation;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            // The instanceof test rejects a null or different host activity before the cast.
            if (fragment.isAdded() && fragment.getActivity() instanceof ReportListActivity) {
                final Station station = ((ReportListActivity) fragment.getActivity()).getStation();
                // A null station or uri makes the tap a no-op, so nothing is opened.
                if (station != null && station.uri != null) {

                    fragment.refreshTheme();
                    VariousHelper.openUrl(fragment.getActivity(), String.format("https://redirect.example/report-violation", station.getCleanUri()));
                }
            }
        };
    }
}
