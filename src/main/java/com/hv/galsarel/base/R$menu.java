package com.hv.galsarel.base;

/**
 * Resource type for res/menu/...
 */
public final class R$menu {
    private R$menu() {}

    /**
     * 2131755008 is 0x7F100000, which is type byte 0x10, entry 0.
     */
    public static int bottom_nav = 2131755008;
}
