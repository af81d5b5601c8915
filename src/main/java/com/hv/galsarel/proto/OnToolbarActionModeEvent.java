/*
 * Callback pair receiving the toolbar when its action mode is created or destroyed.
 */
package com.hv.galsarel.proto;

import android.support.v7.widget.Toolbar;

@SuppressWarnings("all")
public interface OnToolbarActionModeEvent {
    void onToolbarActionModeCreate(Toolbar toolbar);

    void onToolbarActionModeDestroy(Toolbar toolbar);
}
