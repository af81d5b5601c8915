/*
 * Callback with one argument-free action method.
 */
package com.hv.galsarel.proto;

public interface VoidCallback {
    void onAction();
}
