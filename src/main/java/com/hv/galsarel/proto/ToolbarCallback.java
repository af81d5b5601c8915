/*
 * Listener notified with the Toolbar when it is created and again when it is updated.
 */
package com.hv.galsarel.proto;

import androidx.appcompat.widget.Toolbar;

public interface ToolbarCallback {
    void onToolbarCreated(Toolbar toolbar);

    void onToolbarUpdated(Toolbar toolbar);
}
