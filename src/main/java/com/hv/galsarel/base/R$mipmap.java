/*
 * Exposes one static integer ID for the launcher mipmap resource.
 */
package com.hv.galsarel.base;

public final class R$mipmap {
    private R$mipmap() {}

    public static int ic_launcher = 2131820544;
}
