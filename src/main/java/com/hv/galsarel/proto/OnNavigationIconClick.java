/*
 * Callback contract receiving the navigation icon view that was clicked.
 */
package com.hv.galsarel.proto;

import android.view.View;

public interface OnNavigationIconClick {
    void onNavigationIconClick(View navView);
}
