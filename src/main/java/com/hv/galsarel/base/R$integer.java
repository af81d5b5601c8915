/*
 * Maps named integer resources to Android resource IDs with type byte 0x0c, held as static fields
 * of a class that cannot be instantiated. The values rise down the file but skip indices, and the
 * numbered theme_* names are ordered as strings, not by their number, so an ID can be taken only
 * from its own field.
 */
package com.hv.galsarel.base;

public final class R$integer {
    /**
     * The first entry here has index 2, and gaps follow, such as 0x7f0c0006 for
     * bottom_dialog_anim_exit_time to 0x7f0c0009 for car_mode_buttons_orientation.
     */
    public static int activity_anim_time = 0x7f0c0002;
    public static int bottom_bar_anim_time = 0x7f0c0004;
    public static int bottom_dialog_anim_enter_time = 0x7f0c0005;
    public static int bottom_dialog_anim_exit_time = 0x7f0c0006;
    public static int car_mode_buttons_orientation = 0x7f0c0009;
    public static int cards_icons_in_row = 0x7f0c000a;
    public static int dashboard_grid_columns = 0x7f0c000f;
    public static int dashboard_grid_columns_land = 0x7f0c0010;
    public static int default_anim_time = 0x7f0c0011;
    public static int default_plug_param = 0x7f0c0012;
    public static int grid_colum_num = 0x7f0c001a;
    public static int grid_column_count = 0x7f0c001b;
    public static int grid_icons_in_row = 0x7f0c001c;
    /**
     * notification_progress_delay jumps to 0x7f0c005f, 67 indices after grid_icons_in_row at
     * 0x7f0c001c.
     */
    public static int notification_progress_delay = 0x7f0c005f;
    public static int orientation_horizontal = 0x7f0c0060;
    public static int orientation_vertical = 0x7f0c0061;
    public static int player_exit_anim_time = 0x7f0c0062;
    public static int player_marquee_limit = 0x7f0c0063;
    /**
     * The theme_* IDs follow the names as strings: theme_0 is 0x7f0c0069, theme_10 to theme_19
     * take 0x6a to 0x73, theme_1 is 0x74 and theme_2 is 0x79. Adding an index to theme_0's ID is
     * therefore wrong; for index 2 it gives 0x7f0c006b, which belongs to theme_11.
     */
    public static int theme_0_md_theme_index_v2 = 0x7f0c0069;
    public static int theme_10_md_theme_index_v2 = 0x7f0c006a;
    public static int theme_11_md_theme_index_v2 = 0x7f0c006b;
    public static int theme_12_md_theme_index_v2 = 0x7f0c006c;
    public static int theme_13_md_theme_index_v2 = 0x7f0c006d;
    public static int theme_14_md_theme_index_v2 = 0x7f0c006e;
    public static int theme_15_md_theme_index_v2 = 0x7f0c006f;
    public static int theme_16_md_theme_index_v2 = 0x7f0c0070;
    public static int theme_17_md_theme_index_v2 = 0x7f0c0071;
    public static int theme_18_md_theme_index_v2 = 0x7f0c0072;
    public static int theme_19_md_theme_index_v2 = 0x7f0c0073;
    public static int theme_1_md_theme_index_v2 = 0x7f0c0074;
    public static int theme_20_md_theme_index_v2 = 0x7f0c0075;
    public static int theme_21_md_theme_index_v2 = 0x7f0c0076;
    public static int theme_22_md_theme_index_v2 = 0x7f0c0077;
    public static int theme_23_md_theme_index_v2 = 0x7f0c0078;
    public static int theme_2_md_theme_index_v2 = 0x7f0c0079;
    public static int theme_3_md_theme_index_v2 = 0x7f0c007a;
    public static int theme_4_md_theme_index_v2 = 0x7f0c007b;
    public static int theme_5_md_theme_index_v2 = 0x7f0c007c;
    public static int theme_6_md_theme_index_v2 = 0x7f0c007d;
    public static int theme_7_md_theme_index_v2 = 0x7f0c007e;
    public static int theme_8_md_theme_index_v2 = 0x7f0c007f;
    public static int theme_9_md_theme_index_v2 = 0x7f0c0080;

    private R$integer() {
    }
}
