/*
 * Maps named font resources to integer Android resource IDs with type byte 0x09, held as static
 * fields of a class that cannot be instantiated; each field is only a key into the resource table.
 */
package com.hv.galsarel.base;

public final class R$font {
    public static int app_font_default = 0x7f090000;
    public static int app_font_default_bold = 0x7f090001;
    public static int app_font_extra_light = 0x7f090002;
    public static int app_font_header = 0x7f090003;
    public static int app_font_light = 0x7f090004;
    public static int app_font_medium = 0x7f090005;
    /**
     * app_font_galsarel takes 0x7f090006, straight after app_font_medium and ahead of
     * dialog_medium, so entry order here does not follow name order.
     */
    public static int app_font_galsarel = 0x7f090006;
    public static int dialog_medium = 0x7f090007;
    public static int dialog_regular = 0x7f090008;
    public static int menu_more_action_button_font_name = 0x7f090009;
    public static int menu_more_action_item_font_name = 0x7f09000a;
    public static int mini_player_subtitle_font_name = 0x7f09000b;
    public static int mini_player_title_font_name = 0x7f09000c;
    public static int montserrat_regular = 0x7f09000d;
    public static int montserrat_semibold = 0x7f09000e;
    public static int roboto_bold = 0x7f09000f;
    public static int roboto_medium = 0x7f090010;
    /**
     * roboto_regular is 0x7f090012, stepping over 0x11, and satoshi_black later steps over 0x13,
     * so no ID can be worked out from a neighbour's.
     */
    public static int roboto_regular = 0x7f090012;
    public static int satoshi_black = 0x7f090014;
    public static int satoshi_bold = 0x7f090015;
    public static int satoshi_light = 0x7f090016;
    public static int satoshi_medium = 0x7f090017;
    public static int satoshi_regular = 0x7f090018;
    public static int settings_item_subtitle_font_name = 0x7f090019;
    public static int settings_item_title_font_name = 0x7f09001a;
    public static int start_activity_slogan_font_name = 0x7f09001b;
    public static int station_context_menu_item_font_name = 0x7f09001c;

    private R$font() {
    }
}
