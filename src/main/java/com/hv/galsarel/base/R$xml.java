/*
 * Each static int is the resource ID of one XML resource file, unlike R$styleable, where the ints
 * are array positions.
 */
package com.hv.galsarel.base;

public final class R$xml {
    public static int allowed_media_browser_callers = 2132213762;
    public static int allowed_media_browser_callers_new = 2132213763;
    public static int automotive_app_desc = 2132213764;
    public static int keep = 2132213767;
    public static int locales_config = 2132213768;
    public static int network_security_config = 2132213773;
    public static int player_big_widget_dark_provider = 2132213774;
    public static int player_big_widget_light_provider = 2132213775;
    public static int player_small_widget_dark_provider = 2132213776;
    public static int player_small_widget_light_provider = 2132213777;
    public static int player_widget_dark_provider = 2132213778;
    public static int player_widget_light_provider = 2132213779;

    /**
     * Private so this holder of IDs is never instantiated.
     */
    private R$xml() {
    }
}
