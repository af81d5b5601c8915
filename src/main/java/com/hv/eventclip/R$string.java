/*
 * Holds a single int identifier, app_name, in a class with no instances.
 */
package com.hv.eventclip;

public final class R$string {
    public static int app_name=2132017311;

    private R$string() {}
}
