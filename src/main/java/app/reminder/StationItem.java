/*
 * A row that picks the reminder's station through a search screen pushed on top of this one. A
 * chosen station is copied into the schedule: its name and logo go into both the plain and the
 * local fields, along with its uri, which save requires. The stack is then popped back to the
 * reminder screen. Stations for which isWebPlayerStation is true are refused with a toast, and the
 * search screen stays open.
 */
package app.reminder;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.fragments.search.SearchPickerFragment;
import com.hv.galsarel.translations.R;

import app.cover.ToastUtils;

import app.contextmenu.item.MenuItemType7;

import app.fragments.BaseFragment;

class StationItem extends MenuItemType7 {

    final ReminderSetupFragment fragment;

    StationItem(final ReminderSetupFragment fragment) {
        this.fragment = fragment;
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
        StationItem self = this;
        return v -> {
            if (self.fragment.isAdded()) {
                // The callback both updates the schedule and unwinds the fragment stack.
                self.fragment.addFragment(SearchPickerFragment.Companion.newInstance((station, query) -> {
                    // A null station changes nothing in the schedule but still leads to the
                    // popping below.
                    if (station != null) {
                        // The return comes before any popping, so the user can pick another
                        // station.
                        if (station.isWebPlayerStation()) {
                            ToastUtils.showToast(self.fragment.getActivity(), R.string.toast_web_station_in_schedule, false);
                            return;
                        }
                        self.fragment.schedule.station_name = station.name;
                        self.fragment.schedule.station_name_local = station.name;
                        self.fragment.schedule.station_logo = station.logo_small;
                        self.fragment.schedule.station_logo_local = station.logo_small;
                        self.fragment.schedule.uri = station.uri;
                        self.fragment.notifyItemsChanged(1L);
                    }
                    if (self.fragment.getActivity() instanceof DashBoardActivity) {
                        DashBoardActivity activity = (((DashBoardActivity) self.fragment.getActivity()));
                        Fragment topFragment = ((DashBoardActivity) self.fragment.getActivity()).getCurrentFragment();
                        if (topFragment instanceof BaseFragment) {
                            // pop fragments until the reminder setup screen is on top again
                            boolean firstItem = true;
                            // The loop stops once the reminder setup screen is on top, or once the
                            // top is not a BaseFragment, which also covers no fragment at all.
                            do {
                                // Only the first pop is animated. withoutAnimation is called on
                                // the screen about to be popped, so any further screens between
                                // search and setup disappear without animation.
                                if (!firstItem) {
                                    ((BaseFragment) topFragment).withoutAnimation();
                                }
                                activity.popFragment();
                                topFragment = activity.getCurrentFragment();
                                firstItem = false;
                            } while (topFragment instanceof BaseFragment &&
                                    !(topFragment instanceof ReminderSetupFragment));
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
        // Prefers station_name, then station_name_local, then the prompt to pick a station.
        if (fragment.schedule != null) {
            if (fragment.schedule.station_name != null) {
                return fragment.schedule.station_name;
            } else if (fragment.schedule.station_name_local != null) {
                return fragment.schedule.station_name_local;
            }
        }
        return fragment.getResources().getString(R.string.alarms_select_radio_station);
    }

}
