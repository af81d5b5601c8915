/*
 * Maps named dimension entries to integer Android resource IDs, letting other code name a size
 * through a static field instead of a literal number. The class holds nothing but these static
 * ints and a private constructor, so it has no behaviour and no call order to respect; each value
 * is set once when the class is initialised. An ID is only a key into the app's resource table,
 * and the measurement itself is resolved from that table when code asks for it. All IDs share the
 * same top two bytes and increase down the file.
 */
package com.hv.galsarel.base;

/**
 * Final and with only a private constructor, so it is neither subclassed nor instantiated; every
 * use goes through the static fields.
 */
public final class R$dimen {
    /**
     * Each value follows the Android resource ID layout: the top byte 0x7f is the application
     * package, the next byte 0x07 is the type slot shared by every entry here, and the low 16 bits
     * are the entry index, so 0x7f070051 is entry 0x0051, which is 81.
     */
    public static int accept_from_top_margin_full = 0x7f070051;
    /**
     * The fields are static but not final, so they are not compile-time constants: readers load
     * the current value at run time, and a field like this cannot serve as a case label in a
     * switch, which has to become an if chain or a map lookup instead.
     */
    public static int accept_from_top_text_size = 0x7f070052;
    /**
     * Any code can assign these public fields, and a reassignment would send every later lookup
     * through that field to a different entry of the resource table.
     */
    public static int activity_form_horizontal_margin = 0x7f070053;
    public static int activity_form_vertical_margin = 0x7f070054;
    public static int activity_horizontal_margin = 0x7f070055;
    public static int activity_horizontal_margins = 0x7f070056;
    /**
     * The eight activity_settings_* IDs run without a break from 0x7f070057 to 0x7f07005e, one
     * entry index apart.
     */
    public static int activity_settings_item_icon_margin_left = 0x7f070057;
    public static int activity_settings_item_icon_margin_right = 0x7f070058;
    public static int activity_settings_item_padding = 0x7f070059;
    public static int activity_settings_item_padding_horizontal = 0x7f07005a;
    public static int activity_settings_item_padding_horizontal_right = 0x7f07005b;
    public static int activity_settings_padding_horizontal = 0x7f07005c;
    public static int activity_settings_padding_horizontal_settings = 0x7f07005d;
    public static int activity_settings_padding_vertical = 0x7f07005e;
    public static int activity_vertical_margin = 0x7f07005f;
    /**
     * The ad_* entries take thirteen consecutive indices, 0x7f070060 through 0x7f07006c.
     */
    public static int ad_dialog_height = 0x7f070060;
    public static int ad_dialog_width = 0x7f070061;
    public static int ad_frame_divider_height = 0x7f070062;
    public static int ad_frame_full = 0x7f070063;
    public static int ad_frame_height = 0x7f070064;
    public static int ad_height = 0x7f070065;
    public static int ad_height_with_toolbar = 0x7f070066;
    public static int ad_main_frame_height = 0x7f070067;
    public static int ad_native_height = 0x7f070068;
    public static int ad_native_list_size = 0x7f070069;
    public static int ad_native_list_size_2 = 0x7f07006a;
    public static int ad_native_list_size_3 = 0x7f07006b;
    public static int ad_native_padding = 0x7f07006c;
    public static int alarm_controls_width = 0x7f07006d;
    /**
     * The eight app_* IDs continue the run from 0x7f07006e to 0x7f070075.
     */
    public static int app_button_radius = 0x7f07006e;
    public static int app_button_radius_full = 0x7f07006f;
    public static int app_edit_radius = 0x7f070070;
    public static int app_horizontal_margins = 0x7f070071;
    public static int app_include_font_padding_fav_size = 0x7f070072;
    public static int app_include_font_padding_mini_player_size = 0x7f070073;
    public static int app_include_font_padding_size = 0x7f070074;
    public static int app_search_edit_radius = 0x7f070075;
    /**
     * The sequence jumps here: app_search_edit_radius is 0x7f070075 and bottom_ad_max_width is
     * 0x7f07007f, a step of ten, so an ID can never be reached by adding one to the ID listed
     * before it.
     */
    public static int bottom_ad_max_width = 0x7f07007f;
    public static int bottom_bar_panel_height = 0x7f070080;
    public static int bottom_bar_size = 0x7f070081;
    public static int bottom_dialog_bg_corners_radius = 0x7f070082;
    public static int bottom_dialog_corners_radius = 0x7f070083;
    /**
     * Another jump of three, from 0x7f070083 for bottom_dialog_corners_radius to 0x7f070086.
     */
    public static int button_letter_spacing = 0x7f070086;
    /**
     * The fifteen car_mode_* IDs are consecutive, 0x7f070087 through 0x7f070095.
     */
    public static int car_mode_button_padding = 0x7f070087;
    public static int car_mode_button_radius = 0x7f070088;
    public static int car_mode_buttons_margin_end = 0x7f070089;
    public static int car_mode_buttons_margin_top = 0x7f07008a;
    public static int car_mode_buttons_width = 0x7f07008b;
    public static int car_mode_layout_bottom_width = 0x7f07008c;
    public static int car_mode_layout_land_control_right_margin = 0x7f07008d;
    public static int car_mode_layout_land_max_width = 0x7f07008e;
    public static int car_mode_layout_land_player_bottom_margin = 0x7f07008f;
    public static int car_mode_layout_land_player_width = 0x7f070090;
    public static int car_mode_layout_width = 0x7f070091;
    public static int car_mode_main_padding = 0x7f070092;
    public static int car_mode_player_button_size = 0x7f070093;
    public static int car_mode_player_main_button_size = 0x7f070094;
    public static int car_mode_row_padding = 0x7f070095;
    /**
     * The index jumps by 42 here, from 0x95 to 0xbf, before the three color_picker_* entries.
     */
    public static int color_picker_button_size = 0x7f0700bf;
    public static int color_picker_button_small = 0x7f0700c0;
    public static int color_picker_button_stroke = 0x7f0700c1;
    /**
     * contact_* starts at 0x7f0700d9, after color_picker_button_stroke at 0x7f0700c1, a step of
     * 24.
     */
    public static int contact_from_top_margin = 0x7f0700d9;
    public static int contact_from_top_margin_full = 0x7f0700da;
    public static int dashboard_grid_icon_bg_size = 0x7f0700dc;
    public static int dashboard_grid_icon_size = 0x7f0700dd;
    public static int day_btn_margin = 0x7f0700de;
    public static int day_btn_padd = 0x7f0700df;
    public static int day_btn_size = 0x7f0700e0;
    /**
     * The ten default_item_* IDs (0xe3 to 0xec) and the fourteen default_list_* IDs (0xed to 0xfa)
     * form one unbroken run of 24 entries.
     */
    public static int default_item_height = 0x7f0700e3;
    public static int default_item_horizontal_padd = 0x7f0700e4;
    public static int default_item_play_white_circle_size = 0x7f0700e5;
    public static int default_item_text_header_big_size = 0x7f0700e6;
    public static int default_item_text_header_size = 0x7f0700e7;
    public static int default_item_text_primary_size = 0x7f0700e8;
    public static int default_item_text_secondary_size = 0x7f0700e9;
    public static int default_item_text_size = 0x7f0700ea;
    public static int default_item_text_small_size = 0x7f0700eb;
    public static int default_item_text_sub_title_size = 0x7f0700ec;
    public static int default_list_ad_vertical_padding = 0x7f0700ed;
    public static int default_list_bottom_margin = 0x7f0700ee;
    public static int default_list_item_big_divider_size = 0x7f0700ef;
    public static int default_list_item_height = 0x7f0700f0;
    public static int default_list_item_icon_box_size = 0x7f0700f1;
    public static int default_list_item_icon_size = 0x7f0700f2;
    public static int default_list_item_icon_size_medium = 0x7f0700f3;
    public static int default_list_item_icon_size_small = 0x7f0700f4;
    public static int default_list_item_load_logo_size = 0x7f0700f5;
    public static int default_list_item_sec_pad = 0x7f0700f6;
    public static int default_list_item_spacing = 0x7f0700f7;
    public static int default_list_no_data_icon = 0x7f0700f8;
    public static int default_list_top_margin = 0x7f0700f9;
    public static int default_list_top_padding = 0x7f0700fa;
    /**
     * dialog_dim sits at 0x7f07012e, 52 indices after default_list_top_padding at 0x7f0700fa.
     */
    public static int dialog_dim = 0x7f07012e;
    /**
     * drawer_* begins 64 indices later, at 0x7f07016e, and runs into edit_default_padd and the
     * equalizer_* entries without a gap.
     */
    public static int drawer_avatar_size = 0x7f07016e;
    public static int drawer_header_height = 0x7f07016f;
    public static int drawer_header_vertical_spacing = 0x7f070170;
    public static int edit_default_padd = 0x7f070171;
    public static int equalizer_port_content_padding = 0x7f070172;
    public static int equalizer_port_layouts_space = 0x7f070173;
    public static int equalizer_seekbar_min_size = 0x7f070174;
    public static int equalizer_seekbar_port_box_size = 0x7f070175;
    /**
     * The ten explore_* IDs span 0x7f070199 to 0x7f0701a2, and the fab_* IDs that follow carry on
     * the same run to 0x7f0701a7.
     */
    public static int explore_action_item_height = 0x7f070199;
    public static int explore_action_item_station_height = 0x7f07019a;
    public static int explore_action_item_station_logo_size = 0x7f07019b;
    public static int explore_action_item_station_name_size = 0x7f07019c;
    public static int explore_action_item_station_width = 0x7f07019d;
    public static int explore_action_item_station_width_max = 0x7f07019e;
    public static int explore_action_item_width = 0x7f07019f;
    public static int explore_ad_banner_margin = 0x7f0701a0;
    public static int explore_banner_margins = 0x7f0701a1;
    public static int explore_banner_padding = 0x7f0701a2;
    public static int fab_border = 0x7f0701a3;
    public static int fab_left_margin = 0x7f0701a4;
    public static int fab_margin = 0x7f0701a5;
    public static int fab_margin_top_toolbar = 0x7f0701a6;
    public static int fab_margin_trash_margin_bottom = 0x7f0701a7;
    /**
     * The thirteen form_* IDs are consecutive from 0x7f0701ab to 0x7f0701b7, and grid_* continues
     * directly to 0x7f0701bb.
     */
    public static int form_button_height = 0x7f0701ab;
    public static int form_button_height_full = 0x7f0701ac;
    public static int form_button_m3_min_width = 0x7f0701ad;
    public static int form_button_margin = 0x7f0701ae;
    public static int form_button_min_width = 0x7f0701af;
    public static int form_edit_horizontal_margin = 0x7f0701b0;
    public static int form_edit_margin = 0x7f0701b1;
    public static int form_edit_width = 0x7f0701b2;
    public static int form_fields_button_margin = 0x7f0701b3;
    public static int form_intro_horizontal_margin = 0x7f0701b4;
    public static int form_title_margin = 0x7f0701b5;
    public static int form_title_text_size = 0x7f0701b6;
    public static int form_title_top_margin = 0x7f0701b7;
    public static int grid_cell_spacing = 0x7f0701b8;
    public static int grid_icon_size = 0x7f0701b9;
    public static int grid_item_spacing = 0x7f0701ba;
    public static int grid_item_spacing_inverted = 0x7f0701bb;
    /**
     * info_* resumes at 0x7f0701c3, eight indices past the last grid entry.
     */
    public static int info_activity_full_box_bottom_padding = 0x7f0701c3;
    public static int info_text_head = 0x7f0701c4;
    public static int info_text_lead = 0x7f0701c5;
    public static int info_text_line_spacing = 0x7f0701c6;
    /**
     * The sixteen lay_* IDs run without a break from 0x7f0701ca to 0x7f0701d9.
     */
    public static int lay_default_padd = 0x7f0701ca;
    public static int lay_default_padd_box = 0x7f0701cb;
    public static int lay_icons_grid_radius = 0x7f0701cc;
    public static int lay_icons_grid_radius_selector = 0x7f0701cd;
    public static int lay_icons_grid_stroke = 0x7f0701ce;
    public static int lay_mini_gap = 0x7f0701cf;
    public static int lay_more_grid_radius = 0x7f0701d0;
    public static int lay_more_margin = 0x7f0701d1;
    public static int lay_more_min_item_height = 0x7f0701d2;
    public static int lay_outline_radius = 0x7f0701d3;
    public static int lay_outline_radius_overlay = 0x7f0701d4;
    public static int lay_outline_radius_overlay_negative = 0x7f0701d5;
    public static int lay_settings_radius = 0x7f0701d6;
    public static int lay_settings_radius2 = 0x7f0701d7;
    public static int lay_small_gap = 0x7f0701d8;
    public static int lay_tooltip_radius = 0x7f0701d9;
    public static int list_circles_margin_start = 0x7f0701da;
    public static int list_circles_vertical_padding = 0x7f0701db;
    public static int login_activity_edit_width = 0x7f0701dc;
    public static int login_activity_width = 0x7f0701dd;
    /**
     * The m3_app_ripple_* fields still carry type byte 0x07, so they are looked up from the same
     * table as every other entry in this class.
     */
    public static int m3_app_ripple_default_alpha = 0x7f0701e5;
    public static int m3_app_ripple_focused_alpha = 0x7f0701e6;
    public static int m3_app_ripple_hovered_alpha = 0x7f0701e7;
    public static int m3_app_ripple_pressed_alpha = 0x7f0701e8;
    /**
     * The largest jump in the class: from 0x7f0701e8 to 0x7f07046e, which is 0x286, or 646
     * indices.
     */
    public static int max_bottom_dialog_width = 0x7f07046e;
    public static int max_line_text_width = 0x7f07046f;
    public static int max_play_info_dialog_width = 0x7f070470;
    /**
     * menu_more_* and the min_/mini_player entries run from 0x7f0704dd to 0x7f0704e2.
     */
    public static int menu_more_action_button_font_size = 0x7f0704dd;
    public static int menu_more_action_item_font_size = 0x7f0704de;
    public static int min_settings_item_height = 0x7f0704df;
    public static int min_settings_item_small_height = 0x7f0704e0;
    public static int mini_player_subtitle_font_size = 0x7f0704e1;
    public static int mini_player_title_font_size = 0x7f0704e2;
    /**
     * navigation_drawer_* starts at 0x7f0705b7; notify_* then resumes at 0x7f0705c8, sixteen
     * indices past navigation_drawer_shadow.
     */
    public static int navigation_drawer_offset = 0x7f0705b7;
    public static int navigation_drawer_shadow = 0x7f0705b8;
    /**
     * From notify_button_margin at 0x7f0705c8 to player_stop_button_margin at 0x7f0705ea the 35
     * IDs are consecutive, covering the notify, pause_bar, picker, placeholder and player entries.
     */
    public static int notify_button_margin = 0x7f0705c8;
    public static int notify_button_size = 0x7f0705c9;
    public static int pause_bar_distance = 0x7f0705ca;
    public static int pause_bar_height = 0x7f0705cb;
    public static int pause_bar_width = 0x7f0705cc;
    public static int picker_badge_margin = 0x7f0705cd;
    public static int picker_content_cell_margin = 0x7f0705ce;
    public static int placeholder_body_font_size = 0x7f0705cf;
    public static int placeholder_button_font_size = 0x7f0705d0;
    public static int placeholder_button_height = 0x7f0705d1;
    public static int placeholder_title_font_size = 0x7f0705d2;
    public static int play_ifo_horizontal_padding = 0x7f0705d3;
    /**
     * The 23 player_* IDs take 0x7f0705d4 through 0x7f0705ea inside that run.
     */
    public static int player_action_divider_height = 0x7f0705d4;
    public static int player_action_item_height = 0x7f0705d5;
    public static int player_all_box_max_width = 0x7f0705d6;
    public static int player_artwork_full_size = 0x7f0705d7;
    public static int player_big_btn_size = 0x7f0705d8;
    public static int player_big_gap = 0x7f0705d9;
    public static int player_body_proportion = 0x7f0705da;
    public static int player_bottom_buttons_margin = 0x7f0705db;
    public static int player_bottom_padding = 0x7f0705dc;
    public static int player_bottom_padding_extra = 0x7f0705dd;
    public static int player_btn_size = 0x7f0705de;
    public static int player_controls_height = 0x7f0705df;
    public static int player_controls_max_width = 0x7f0705e0;
    public static int player_controls_play_button_size = 0x7f0705e1;
    public static int player_controls_width = 0x7f0705e2;
    public static int player_graphical_buttons_box_padding = 0x7f0705e3;
    public static int player_graphical_buttons_padding = 0x7f0705e4;
    public static int player_info_button_margin = 0x7f0705e5;
    public static int player_last_box_max_height = 0x7f0705e6;
    public static int player_more_button_margin = 0x7f0705e7;
    public static int player_other_controls_button_margin = 0x7f0705e8;
    public static int player_square_cover_size = 0x7f0705e9;
    public static int player_stop_button_margin = 0x7f0705ea;
    /**
     * premium_* restarts at 0x7f0705f2, eight past the last player entry, and 22 consecutive IDs
     * follow up to side_margins at 0x7f070607.
     */
    public static int premium_dialog_bg_size = 0x7f0705f2;
    public static int premium_dialog_image_height = 0x7f0705f3;
    public static int premium_dialog_image_top_padding = 0x7f0705f4;
    public static int privacy_dialog_height = 0x7f0705f5;
    public static int privacy_dialog_width = 0x7f0705f6;
    public static int profile_avatar_size = 0x7f0705f7;
    public static int scroll_thumb_radius = 0x7f0705f8;
    public static int scroll_thumb_size = 0x7f0705f9;
    public static int search_bar_height = 0x7f0705fa;
    public static int search_bar_margin = 0x7f0705fb;
    public static int search_bar_vertical_padding = 0x7f0705fc;
    public static int search_no_result_top_padding = 0x7f0705fd;
    /**
     * The nine settings_* IDs span 0x7f0705fe to 0x7f070606.
     */
    public static int settings_avatar_size = 0x7f0705fe;
    public static int settings_item_letter_spacing = 0x7f0705ff;
    public static int settings_item_radio_padding_line = 0x7f070600;
    public static int settings_item_subtitle_font_size = 0x7f070601;
    public static int settings_item_title_font_size = 0x7f070602;
    public static int settings_text_with_button_header_size = 0x7f070603;
    public static int settings_text_with_button_header_to_lead_margin = 0x7f070604;
    public static int settings_text_with_button_lead_to_button_margin = 0x7f070605;
    public static int settings_text_with_button_top_bottom_margin = 0x7f070606;
    public static int side_margins = 0x7f070607;
    public static int spotify_toolbar_icon_size = 0x7f07060e;
    /**
     * start_*, station_* and text_line_spacing_* form one run from 0x7f07060f to 0x7f07061d.
     */
    public static int start_activity_app_name_bottom_margin = 0x7f07060f;
    public static int start_activity_error_max_width = 0x7f070610;
    public static int start_activity_slogan_font_size = 0x7f070611;
    public static int start_logo_padding = 0x7f070612;
    public static int start_slider_bottom_bar_size = 0x7f070613;
    public static int start_slider_max_text_size = 0x7f070614;
    public static int start_user_choices_box_height = 0x7f070615;
    public static int start_user_choices_box_padding = 0x7f070616;
    public static int start_user_choices_box_width = 0x7f070617;
    public static int start_user_choices_size = 0x7f070618;
    public static int station_context_menu_item_font_size = 0x7f070619;
    public static int station_subtitle_font_size = 0x7f07061a;
    public static int station_title_font_size = 0x7f07061b;
    public static int text_line_spacing_extra = 0x7f07061c;
    public static int text_line_spacing_multiplier = 0x7f07061d;
    /**
     * theme_* starts at 0x7f07061f, stepping over 0x7f07061e.
     */
    public static int theme_card_elevation = 0x7f07061f;
    public static int theme_circle_lollipop_fix = 0x7f070620;
    public static int theme_half_circle_padding = 0x7f070621;
    public static int theme_inner_circle_padding = 0x7f070622;
    /**
     * The fifteen toolbar_* IDs are consecutive, 0x7f070623 through 0x7f070631.
     */
    public static int toolbar_extra_font_size = 0x7f070623;
    public static int toolbar_extra_list_padding = 0x7f070624;
    public static int toolbar_font_size = 0x7f070625;
    public static int toolbar_font_size_settings = 0x7f070626;
    public static int toolbar_nav_icon_bg_pad_horizontal = 0x7f070627;
    public static int toolbar_nav_icon_bg_pad_vertical = 0x7f070628;
    public static int toolbar_player_handler = 0x7f070629;
    public static int toolbar_player_shadow_height = 0x7f07062a;
    public static int toolbar_real_size = 0x7f07062b;
    public static int toolbar_real_size_settings = 0x7f07062c;
    public static int toolbar_shadow_height = 0x7f07062d;
    public static int toolbar_size = 0x7f07062e;
    public static int toolbar_size_double = 0x7f07062f;
    public static int toolbar_size_double_fab_margin = 0x7f070630;
    public static int toolbar_www_icon_margin = 0x7f070631;
    /**
     * tv_* resumes at 0x7f07063a, nine indices past toolbar_www_icon_margin.
     */
    public static int tv_button_radius = 0x7f07063a;
    public static int tv_button_selection_border_size = 0x7f07063b;
    public static int tv_player_button_middle_size = 0x7f07063c;
    public static int tv_player_button_size = 0x7f07063d;
    /**
     * The eleven widget_* IDs run from 0x7f07063e to 0x7f070648, and widget_small_size holds the
     * highest value in this class.
     */
    public static int widget_artwork_size = 0x7f07063e;
    public static int widget_big_artwork_size = 0x7f07063f;
    public static int widget_big_btn_padding = 0x7f070640;
    public static int widget_big_btn_size = 0x7f070641;
    public static int widget_big_height = 0x7f070642;
    public static int widget_corner_radius = 0x7f070643;
    public static int widget_height = 0x7f070644;
    public static int widget_min_width = 0x7f070645;
    public static int widget_small_btn_padding = 0x7f070646;
    public static int widget_small_btn_size = 0x7f070647;
    public static int widget_small_size = 0x7f070648;

    /**
     * Private, so nothing outside the class can create an instance.
     */
    private R$dimen() {
    }
}
