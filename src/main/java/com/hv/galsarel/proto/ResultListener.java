package com.hv.galsarel.proto;

/**
 * A screen that shows the player's state and reads it again when the player reports a result.
 */
public interface ResultListener {
    void refreshPlayerState();
}
