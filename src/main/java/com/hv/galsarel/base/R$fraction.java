/*
 * Maps named fraction resources to Android resource IDs with type byte 0x0a, as eleven consecutive
 * entries from 0x0000 to 0x000a.
 */
package com.hv.galsarel.base;

public final class R$fraction {
    /**
     * columns_10 holds entry 0 and columns_2 holds entry 1, so a name's number is no offset from
     * this ID.
     */
    public static int percent_to_columns_10 = 0x7f0a0000;
    public static int percent_to_columns_2 = 0x7f0a0001;
    public static int percent_to_columns_3 = 0x7f0a0002;
    public static int percent_to_columns_4 = 0x7f0a0003;
    public static int percent_to_columns_5 = 0x7f0a0004;
    public static int percent_to_columns_6 = 0x7f0a0005;
    public static int percent_to_columns_7 = 0x7f0a0006;
    public static int percent_to_columns_8 = 0x7f0a0007;
    public static int percent_to_columns_9 = 0x7f0a0008;
    public static int settings_icons_grid_colum_num = 0x7f0a0009;
    public static int user_account_sec_line_text = 0x7f0a000a;

    private R$fraction() {
    }
}
