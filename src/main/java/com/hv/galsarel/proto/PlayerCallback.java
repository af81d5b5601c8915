/*
 * Listener interface receiving each PlayerEvent through one method.
 */
package com.hv.galsarel.proto;

public  interface PlayerCallback {
    void onPlayerCallback(PlayerEvent event);
}
