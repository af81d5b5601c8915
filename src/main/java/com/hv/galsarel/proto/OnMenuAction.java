/*
 * Callback contract with a single hook for hiding a menu.
 */
package com.hv.galsarel.proto;

public interface OnMenuAction {
    void onHideMenu();
}
