package com.hv.galsarel.proto;

import android.view.View;

/**
 * A screen that hosts list fragments and answers their toolbar's navigation (back) icon.
 */
public interface NavigationListener {
    void onNavigationIconClick(View v);
}
