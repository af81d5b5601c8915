/*
 * Exposes static integer IDs for two string resources; the private constructor blocks instances.
 */
package com.hv.galsarel.base;

/**
 * Resource type for res/values/...
 */
public final class R$string {
    private R$string() {}

    public static int resource_folder_name = 2132018743;
    public static int values_folder_name = 2132019503;
}
