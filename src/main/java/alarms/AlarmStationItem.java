/*
 * Menu row with id 1 that picks the alarm's station. Clicking pushes a search picker on top of the
 * setup screen. Its callback copies the chosen station into setup.station and into the alarm's two
 * name fields and uri. It then pops screens off the dashboard until the setup screen is on top
 * again. Web player stations are refused with a toast and leave the picker open.
 */
package alarms;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.fragments.search.SearchPickerFragment;
import com.hv.galsarel.translations.R;

import app.cover.ToastUtils;

import app.contextmenu.item.MenuItemType7;

import app.fragments.BaseFragment;

import app.storage.Station;

class AlarmStationItem extends MenuItemType7 {

    final AlarmSetupFragment setup;

    AlarmStationItem(final AlarmSetupFragment fragment) {
        this.setup = fragment;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public Long getItemId() {
        return 1L;
    }

    @Override
    public int getDefaultTitleRes() {
        return R.string.alarms_radio_station_name;
    }

    @Override
    public View.OnClickListener getClickListener() {
        AlarmStationItem current = this;
        return view -> {
            if (current.setup.isAdded()) {
                current.setup.addFragment(SearchPickerFragment.Companion.newInstance((station, source) -> {
                    if (station != null) {
                        if (station.isWebPlayerStation()) {
                            ToastUtils.showToast(current.setup.getActivity(), R.string.toast_web_station_in_alarm, false);
                            // Returning here skips the popping loop below, so the user stays in
                            // the picker and can choose another station.
                            return;
                        }
                        current.setup.station = (Station) station.clone();
                        current.setup.alarm.station_name = station.name;
                        current.setup.alarm.station_name_local = station.name;
                        current.setup.alarm.uri = station.uri;
                        current.setup.notifyItemsChanged(1L);
                    }
                    // This also runs when station is null, so a picker closed without a choice
                    // still pops back toward the setup screen.
                    if (current.setup.getActivity() instanceof DashBoardActivity) {
                        DashBoardActivity dashboard = (DashBoardActivity) current.setup.getActivity();
                        Fragment topFragment = dashboard.getCurrentFragment();
                        if (topFragment instanceof BaseFragment) {
                            // pop fragments until this alarm setup screen is on top again
                            boolean isFirst = true;
                            // The loop pops the top fragment and keeps going while the new top is
                            // a BaseFragment other than AlarmSetupFragment. Only the first pop
                            // animates, because withoutAnimation is called on each later top
                            // before it is popped.
                            while (true) {
                                if (!isFirst) {
                                    ((BaseFragment) topFragment).withoutAnimation();
                                }
                                dashboard.popFragment();
                                topFragment = dashboard.getCurrentFragment();
                                if (!(topFragment instanceof BaseFragment) || topFragment instanceof AlarmSetupFragment) {
                                    return;
                                }
                                isFirst = false;
                            }
                        }
                    }
                }));
            }
        };
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public String getSummary() {
        // station_name is tried before station_name_local. Both are set together here and in the
        // fragment, so later branches apply only when they are null; a fresh alarm with no station
        // shows the select prompt.
        if (setup.alarm.station_name != null) {
            return setup.alarm.station_name;
        } else if (setup.alarm.station_name_local != null) {
            return setup.alarm.station_name_local;
        } else if (setup.station != null) {
            return setup.station.name;
        } else {
            return setup.getResources().getString(R.string.alarms_select_radio_station);
        }
    }
}
