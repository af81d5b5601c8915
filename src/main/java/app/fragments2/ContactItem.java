/*
 * A menu row that starts a direct contact email. It shows a fixed title and summary from string
 * resources; when tapped while the fragment is attached, it calls refreshTheme and passes the
 * station's report name to VariousHelper.
 */
package app.fragments2;

import android.view.View;

import com.hv.galsarel.translations.R;

import app.contextmenu.item.MenuItemType7;
import app.cover.VariousHelper;

class ContactItem extends MenuItemType7 {

    final ReportListFragment fragment;

    ContactItem(final ReportListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getDefaultTitleRes() {
        return R.string.report_list_contact_title;
    }

    @Override
    public View.OnClickListener getClickListener() {
        // The isAdded and non-null activity checks ignore taps that arrive after the fragment has
        // left its activity. getReportName falls back to "" when there is no station.
        return v -> {
            if (fragment.isAdded() && fragment.getActivity() != null) {
                fragment.refreshTheme();
                VariousHelper.sendDirectContactEmail(fragment.getActivity(), fragment.getReportName());
            }
        };
    }

    @Override
    public String getSummaryText() {
        return fragment.getResources().getString(R.string.report_list_contact_desc);
    }
}
