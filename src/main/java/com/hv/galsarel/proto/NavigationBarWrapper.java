/*
 * Lets the dashboard drive its navigation bar without knowing whether the layout puts a bottom
 * navigation view or a navigation rail under the bottom_navigation id. The constructor looks the
 * view up once and keeps it in whichever of the two fields matches its type. Every method then
 * forwards to that field, checking the bottom bar first. When the view is neither type, every call
 * does nothing and getSelectedItemId returns 0.
 */
package com.hv.galsarel.proto;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.navigation.NavigationBarView;
import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.bottomnav.AppBottomNavigationView;
import com.hv.galsarel.proto.bottomnav.AppNavigationRailView;

public class NavigationBarWrapper {
    private final DashBoardActivity activity;
    @Nullable private AppBottomNavigationView bottomNav;
    @Nullable private AppNavigationRailView railView;

    public NavigationBarWrapper(@NonNull DashBoardActivity activity) {
        this.activity = activity;

        // At most one of the two fields gets set; if the id resolves to another type or to
        // nothing, both stay null.
        View view = activity.findViewById(R.id.bottom_navigation);
        if (view instanceof AppBottomNavigationView) {
            bottomNav = (AppBottomNavigationView) view;
        }
        else if(view instanceof AppNavigationRailView) {
            railView = (AppNavigationRailView) view;
        }
    }

    public void selectTab(int tabId) {
        if(bottomNav != null) {
            bottomNav.selectTab(tabId);
        }
        else if(railView != null) {
            railView.selectTab(tabId);
        }
    }

    public int getSelectedItemId() {
        if(bottomNav != null) {
            return bottomNav.getSelectedItemId();
        }
        else if(railView != null) {
            return railView.getSelectedItemId();
        }
        return 0;
    }

    /**
     * View.post runs the Runnable later on the UI thread; with neither view present the callback
     * is dropped and never runs.
     */
    public void post(Runnable callback) {
        if(bottomNav != null) {
            bottomNav.post(callback);
        }
        else if(railView != null) {
            railView.post(callback);
        }
    }

    public void setReselectedListener(@Nullable NavigationBarView.OnItemReselectedListener listener) {
        if(bottomNav != null) {
            bottomNav.setOnItemReselectedListener(listener);
        }
        else if(railView != null) {
            railView.setOnItemReselectedListener(listener);
        }
    }

    public void setSelectedListener(@Nullable NavigationBarView.OnItemSelectedListener listener) {
        if(bottomNav != null) {
            bottomNav.setOnItemSelectedListener(listener);
        }
        else if(railView != null) {
            railView.setOnItemSelectedListener(listener);
        }
    }

    public void setSelectedItemId(int itemId) {
        if(bottomNav != null) {
            bottomNav.setSelectedItemId(itemId);
        }
        else if(railView != null) {
            railView.setSelectedItemId(itemId);
        }
    }

    /**
     * lockMenu, unlockMenu and refreshMenu only forward to refreshBadge, updateMenuItemVisibility
     * and updateHiddenItemVisibility on the wrapped view; their effect lives in those view
     * classes.
     */
    public void lockMenu() {
        if(bottomNav != null) {
            bottomNav.refreshBadge();
        }
        else if(railView != null) {
            railView.refreshBadge();
        }
    }

    public void unlockMenu() {
        if(bottomNav != null) {
            bottomNav.updateMenuItemVisibility();
        }
        else if(railView != null) {
            railView.updateMenuItemVisibility();
        }
    }

    public void refreshMenu() {
        if(bottomNav != null) {
            bottomNav.updateHiddenItemVisibility();
        }
        else if(railView != null) {
            railView.updateHiddenItemVisibility();
        }
    }
}
