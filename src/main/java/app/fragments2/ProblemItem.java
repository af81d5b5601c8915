/*
 * A menu row that starts a problem report for the current station. When tapped while attached, it
 * calls refreshTheme and then hands the activity and report name to VariousHelper.
 */
package app.fragments2;

import android.view.View;

import com.hv.galsarel.translations.R;

import app.contextmenu.item.MenuItemType7;
import app.cover.VariousHelper;

class ProblemItem extends MenuItemType7 {

    final ReportListFragment fragment;

    ProblemItem(final ReportListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public int getDefaultTitleRes() {
        return R.string.report_list_station_problem;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            // Taps after the fragment detaches are dropped; a missing station still sends "" as
            // the name.
            if (fragment.isAdded() && fragment.getActivity() != null) {
                fragment.refreshTheme();
                VariousHelper.sendProblemReport(fragment.getActivity(), fragment.getReportName());
            }
        };
    }
}
