package com.hv.galsarel.base;

/**
 * Resource type for res/raw/...
 */
public final class R$raw {
    private R$raw() {}

    /**
     * 2131951624 is 0x7F130008, which is type byte 0x13, entry 8.
     */
    public static int one_sec = 2131951624;
}
