/*
 * Supplies the dark-theme flag and colors RecyclerListAdapter uses while binding.
 */
package com.hv.galsarel.proto.dashboard;

public interface OnGetThemeInfo {
    boolean isDarkTheme();

    int getPrimaryColor();

    int getPlayIconBgColor();
}
