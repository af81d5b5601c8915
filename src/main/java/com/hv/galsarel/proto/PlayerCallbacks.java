/*
 * Callback contract through which a listener receives PlayerEvent objects.
 */
package com.hv.galsarel.proto;

@SuppressWarnings("unused")
public interface PlayerCallbacks {
    void onPlayerCallback(PlayerEvent event);
}
