/*
 * Holds one int identifier field; the private constructor prevents instances.
 */
package com.hv.galsarel;

public final class R$xml {
    public static int _generated_res_locale_config=2132213760;

    private R$xml() {}
}
