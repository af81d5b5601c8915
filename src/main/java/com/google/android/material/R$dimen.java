/*
 * Holds integer ids for dimension-type entries, one public static int per name, for use with
 * Android's resource lookup. The class has no methods and no logic: a caller reads a field and
 * passes the number to a Resources lookup, which returns the value for the current configuration.
 * All fields are static and none is final, so each exists once for the whole process, is read at
 * run time rather than folded into callers, and could be reassigned by any code. Names fall into
 * prefix families, chiefly design_, m3_, material_ and mtrl_, and the values rise down the file
 * with gaps between some neighbours.
 */
package com.google.android.material;

/**
 * The class is final and its only constructor is private, so it can be neither subclassed nor
 * instantiated, and every member is reached statically as R$dimen.name. The dollar sign is an
 * ordinary Java identifier character here, so references must spell the class name exactly as
 * declared. No field depends on another, so fields can be read in any order and need no setup
 * first.
 */
public final class R$dimen {
  /**
   * Because the field is static but not final, it is not a compile-time constant. A reference to
   * it is read at run time, and it cannot serve as a case label in a switch or as an annotation
   * argument that requires a constant. Code that branches on several of these ids has to compare
   * against the fields with if-else. The same holds for every field in the class, since none is
   * declared final.
   */
  public static int appcompat_dialog_background_inset = 0x7f070076;

  /**
   * The value jumps from 0x7f070076 on the previous field to 0x7f0700be here, a step of 0x48 (72).
   * Ids are therefore not dense, and no id can be reached from another by adding an offset; each
   * must be read from its own field.
   */
  public static int clock_face_margin_start = 0x7f0700be;

  /**
   * This field and the next hold adjacent values, 0x7f0700fc and 0x7f0700fd, and both are plain
   * int. Swapping them at a call site compiles and runs without complaint but looks up the other
   * entry. The name chosen at each use is the only check that the right entry is read.
   */
  public static int default_navigation_active_text_size = 0x7f0700fc;

  public static int default_navigation_text_size = 0x7f0700fd;

  /**
   * Begins the design_ family, which runs through design_textinput_caption_translate_y. Because
   * ids are bare ints, the compiler accepts one anywhere an int is expected, including as a size.
   * Passing the id itself instead of the value looked up with it gives a huge number, such as
   * 0x7f0700fe (2131165438) for this field, rather than an error.
   */
  public static int design_appbar_elevation = 0x7f0700fe;

  /**
   * The max-width entry holds 0x7f0700ff and the min-width entry after it holds 0x7f070100, so the
   * larger id belongs to the minimum. Comparing two ids says nothing about the sizes behind them.
   * A check such as min <= max must be made on the looked-up values.
   */
  public static int design_bottom_navigation_active_item_max_width = 0x7f0700ff;

  public static int design_bottom_navigation_active_item_min_width = 0x7f070100;

  public static int design_bottom_navigation_active_text_size = 0x7f070101;

  public static int design_bottom_navigation_elevation = 0x7f070102;

  /**
   * The id only names an entry; the pixel count comes from the lookup. With Android's Resources,
   * getDimension returns a float, getDimensionPixelSize rounds to a whole pixel and
   * getDimensionPixelOffset truncates. A value of 55.5 therefore comes back as 56 from the first
   * integer method and 55 from the second, and two callers that use the same id can differ by one
   * pixel.
   */
  public static int design_bottom_navigation_height = 0x7f070103;

  public static int design_bottom_navigation_icon_size = 0x7f070104;

  public static int design_bottom_navigation_item_max_width = 0x7f070105;

  public static int design_bottom_navigation_item_min_width = 0x7f070106;

  public static int design_bottom_navigation_label_padding = 0x7f070107;

  public static int design_bottom_navigation_margin = 0x7f070108;

  public static int design_bottom_navigation_shadow_height = 0x7f070109;

  public static int design_bottom_navigation_text_size = 0x7f07010a;

  public static int design_bottom_sheet_elevation = 0x7f07010b;

  public static int design_bottom_sheet_modal_elevation = 0x7f07010c;

  public static int design_bottom_sheet_peek_height_min = 0x7f07010d;

  public static int design_fab_border_width = 0x7f07010e;

  public static int design_fab_elevation = 0x7f07010f;

  public static int design_fab_image_size = 0x7f070110;

  /**
   * The mini and normal FAB sizes sit at 0x7f070111 and 0x7f070112. Their ids differ by one and
   * carry no ordering of the sizes themselves, so only the name tells a caller which entry it
   * gets.
   */
  public static int design_fab_size_mini = 0x7f070111;

  public static int design_fab_size_normal = 0x7f070112;

  public static int design_fab_translation_z_hovered_focused = 0x7f070113;

  public static int design_fab_translation_z_pressed = 0x7f070114;

  public static int design_navigation_elevation = 0x7f070115;

  public static int design_navigation_icon_padding = 0x7f070116;

  public static int design_navigation_icon_size = 0x7f070117;

  public static int design_navigation_item_horizontal_padding = 0x7f070118;

  public static int design_navigation_item_icon_padding = 0x7f070119;

  public static int design_navigation_item_vertical_padding = 0x7f07011a;

  public static int design_navigation_max_width = 0x7f07011b;

  public static int design_navigation_padding_bottom = 0x7f07011c;

  public static int design_navigation_separator_vertical_padding = 0x7f07011d;

  public static int design_snackbar_action_inline_max_width = 0x7f07011e;

  /**
   * The name ends in alpha, but the field holds only an id and carries no unit or type. Whether
   * the entry is read as a length or as a plain number is decided by the lookup call, not here.
   * The same applies to the opacity, alpha, damping and stiffness names further down.
   */
  public static int design_snackbar_action_text_color_alpha = 0x7f07011f;

  public static int design_snackbar_background_corner_radius = 0x7f070120;

  public static int design_snackbar_elevation = 0x7f070121;

  public static int design_snackbar_extra_spacing_horizontal = 0x7f070122;

  public static int design_snackbar_max_width = 0x7f070123;

  public static int design_snackbar_min_width = 0x7f070124;

  public static int design_snackbar_padding_horizontal = 0x7f070125;

  public static int design_snackbar_padding_vertical = 0x7f070126;

  /**
   * padding_vertical and padding_vertical_2lines are separate ids, 0x7f070126 and 0x7f070127.
   * Choosing between them is left to the code that reads them, and nothing in this class links one
   * to the other.
   */
  public static int design_snackbar_padding_vertical_2lines = 0x7f070127;

  public static int design_snackbar_text_size = 0x7f070128;

  public static int design_tab_max_width = 0x7f070129;

  public static int design_tab_scrollable_min_width = 0x7f07012a;

  public static int design_tab_text_size = 0x7f07012b;

  public static int design_tab_text_size_2line = 0x7f07012c;

  /**
   * This is the last design_ entry, at 0x7f07012d. The next field, the first m3_ one, holds
   * 0x7f0701de, 0xb1 (177) higher. A range test on ids, such as first design_ id <= id <= this
   * one, is not a reliable way to tell families apart, because the bounds are only these literal
   * values.
   */
  public static int design_textinput_caption_translate_y = 0x7f07012d;

  /**
   * Begins the m3_ family. The seven alert-dialog entries run from 0x7f0701de to 0x7f0701e4, and
   * the next field jumps to 0x7f0701e9. So even inside one prefix the values are not always
   * consecutive.
   */
  public static int m3_alert_dialog_action_bottom_padding = 0x7f0701de;

  public static int m3_alert_dialog_action_top_padding = 0x7f0701df;

  public static int m3_alert_dialog_corner_size = 0x7f0701e0;

  public static int m3_alert_dialog_elevation = 0x7f0701e1;

  public static int m3_alert_dialog_icon_margin = 0x7f0701e2;

  public static int m3_alert_dialog_icon_size = 0x7f0701e3;

  public static int m3_alert_dialog_title_bottom_margin = 0x7f0701e4;

  public static int m3_appbar_expanded_title_margin_bottom = 0x7f0701e9;

  public static int m3_appbar_expanded_title_margin_horizontal = 0x7f0701ea;

  public static int m3_appbar_scrim_height_trigger = 0x7f0701eb;

  public static int m3_appbar_scrim_height_trigger_large = 0x7f0701ec;

  public static int m3_appbar_scrim_height_trigger_medium = 0x7f0701ed;

  /**
   * The five app bar size entries are sorted by name: compact, large, large_with_subtitle, medium,
   * medium_with_subtitle, at 0x7f0701ee through 0x7f0701f2. Their numeric order is alphabetical,
   * not the order of the sizes they name.
   */
  public static int m3_appbar_size_compact = 0x7f0701ee;

  public static int m3_appbar_size_large = 0x7f0701ef;

  public static int m3_appbar_size_large_with_subtitle = 0x7f0701f0;

  public static int m3_appbar_size_medium = 0x7f0701f1;

  public static int m3_appbar_size_medium_with_subtitle = 0x7f0701f2;

  /**
   * The back-progress entries keep the x and y axes as separate ids, for example
   * max_scale_x_distance at 0x7f0701f3 and max_scale_y_distance at 0x7f0701f4. A caller scaling on
   * both axes reads two fields, and mixing them up swaps the axes with no error.
   */
  public static int m3_back_progress_bottom_container_max_scale_x_distance = 0x7f0701f3;

  public static int m3_back_progress_bottom_container_max_scale_y_distance = 0x7f0701f4;

  public static int m3_back_progress_main_container_max_translation_y = 0x7f0701f5;

  public static int m3_back_progress_main_container_min_edge_gap = 0x7f0701f6;

  /**
   * grow at 0x7f0701f7 and shrink at 0x7f0701f8 differ only in their suffix. The side container
   * has one x distance for each direction but a single y distance entry just below.
   */
  public static int m3_back_progress_side_container_max_scale_x_distance_grow = 0x7f0701f7;

  public static int m3_back_progress_side_container_max_scale_x_distance_shrink = 0x7f0701f8;

  public static int m3_back_progress_side_container_max_scale_y_distance = 0x7f0701f9;

  /**
   * Badge entries come as plain and with_text sets. For example, m3_badge_offset at 0x7f0701fb and
   * m3_badge_with_text_offset at 0x7f0701ff are four apart, because the name sort places all four
   * plain names before the with_text ones. with_text also has a vertical_padding entry that the
   * plain set lacks.
   */
  public static int m3_badge_horizontal_offset = 0x7f0701fa;

  public static int m3_badge_offset = 0x7f0701fb;

  public static int m3_badge_size = 0x7f0701fc;

  public static int m3_badge_vertical_offset = 0x7f0701fd;

  public static int m3_badge_with_text_horizontal_offset = 0x7f0701fe;

  public static int m3_badge_with_text_offset = 0x7f0701ff;

  public static int m3_badge_with_text_size = 0x7f070200;

  public static int m3_badge_with_text_vertical_offset = 0x7f070201;

  public static int m3_badge_with_text_vertical_padding = 0x7f070202;

  public static int m3_bottom_nav_item_active_indicator_height = 0x7f070203;

  public static int m3_bottom_nav_item_active_indicator_margin_horizontal = 0x7f070204;

  public static int m3_bottom_nav_item_active_indicator_width = 0x7f070205;

  public static int m3_bottom_nav_item_expanded_active_indicator_height = 0x7f070206;

  public static int m3_bottom_nav_item_padding_bottom = 0x7f070207;

  public static int m3_bottom_nav_item_padding_top = 0x7f070208;

  public static int m3_bottom_nav_min_height = 0x7f070209;

  public static int m3_bottom_sheet_drag_handle_bottom_padding = 0x7f07020a;

  public static int m3_bottom_sheet_elevation = 0x7f07020b;

  public static int m3_bottom_sheet_modal_elevation = 0x7f07020c;

  /**
   * This cradle margin and mtrl_bottomappbar_fab_cradle_margin further down are different ids,
   * 0x7f07020d and 0x7f070501. The names differ only in prefix, so picking the wrong prefix
   * compiles and quietly reads the other entry.
   */
  public static int m3_bottomappbar_fab_cradle_margin = 0x7f07020d;

  public static int m3_bottomappbar_fab_cradle_rounded_corner_radius = 0x7f07020e;

  public static int m3_bottomappbar_fab_cradle_vertical_offset = 0x7f07020f;

  public static int m3_bottomappbar_fab_end_margin = 0x7f070210;

  public static int m3_bottomappbar_height = 0x7f070211;

  public static int m3_bottomappbar_horizontal_padding = 0x7f070212;

  public static int m3_btn_dialog_btn_min_width = 0x7f070213;

  public static int m3_btn_dialog_btn_spacing = 0x7f070214;

  public static int m3_btn_disabled_elevation = 0x7f070215;

  public static int m3_btn_disabled_translation_z = 0x7f070216;

  public static int m3_btn_elevated_translation_z_hovered = 0x7f070217;

  public static int m3_btn_elevation = 0x7f070218;

  /**
   * The padding names say left and right rather than start and end. This class holds no layout
   * direction, so the ids themselves do not swap in right-to-left layouts.
   */
  public static int m3_btn_icon_btn_padding_left = 0x7f070219;

  public static int m3_btn_icon_btn_padding_right = 0x7f07021a;

  public static int m3_btn_icon_only_default_padding = 0x7f07021b;

  public static int m3_btn_icon_only_default_size = 0x7f07021c;

  public static int m3_btn_icon_only_icon_padding = 0x7f07021d;

  public static int m3_btn_icon_only_min_width = 0x7f07021e;

  public static int m3_btn_inset = 0x7f07021f;

  public static int m3_btn_max_width = 0x7f070220;

  public static int m3_btn_padding_bottom = 0x7f070221;

  public static int m3_btn_padding_left = 0x7f070222;

  public static int m3_btn_padding_right = 0x7f070223;

  public static int m3_btn_padding_top = 0x7f070224;

  public static int m3_btn_stroke_size = 0x7f070225;

  public static int m3_btn_text_btn_icon_padding_left = 0x7f070226;

  public static int m3_btn_text_btn_icon_padding_right = 0x7f070227;

  public static int m3_btn_text_btn_padding_left = 0x7f070228;

  public static int m3_btn_text_btn_padding_right = 0x7f070229;

  /**
   * Base and hovered translation-z are separate ids next to each other. Code that animates between
   * states reads both and works with the values; the ids just sit one apart at 0x7f07022a and
   * 0x7f07022b.
   */
  public static int m3_btn_translation_z_base = 0x7f07022a;

  public static int m3_btn_translation_z_hovered = 0x7f07022b;

  public static int m3_card_disabled_z = 0x7f07022c;

  public static int m3_card_dragged_z = 0x7f07022d;

  public static int m3_card_elevated_disabled_z = 0x7f07022e;

  public static int m3_card_elevated_dragged_z = 0x7f07022f;

  public static int m3_card_elevated_elevation = 0x7f070230;

  public static int m3_card_elevated_hovered_z = 0x7f070231;

  public static int m3_card_elevation = 0x7f070232;

  public static int m3_card_hovered_z = 0x7f070233;

  public static int m3_card_stroke_width = 0x7f070234;

  public static int m3_carousel_debug_keyline_width = 0x7f070235;

  public static int m3_carousel_extra_small_item_size = 0x7f070236;

  public static int m3_carousel_gone_size = 0x7f070237;

  public static int m3_carousel_small_item_default_corner_size = 0x7f070238;

  /**
   * As with the design_ widths, the max entry here (0x7f070239) comes before the min entry
   * (0x7f07023a) because _max sorts before _min. Code that clamps an item size between them must
   * read both values and compare those.
   */
  public static int m3_carousel_small_item_size_max = 0x7f070239;

  public static int m3_carousel_small_item_size_min = 0x7f07023a;

  public static int m3_chip_checked_hovered_translation_z = 0x7f07023b;

  public static int m3_chip_corner_size = 0x7f07023c;

  public static int m3_chip_disabled_translation_z = 0x7f07023d;

  public static int m3_chip_dragged_translation_z = 0x7f07023e;

  public static int m3_chip_elevated_elevation = 0x7f07023f;

  public static int m3_chip_hovered_translation_z = 0x7f070240;

  public static int m3_chip_icon_size = 0x7f070241;

  /**
   * Begins the m3_comp_ entries. Some of these names overlap older ones without sharing an id:
   * m3_comp_badge_size is 0x7f07024f, while m3_badge_size is 0x7f0701fc. Which one a caller reads
   * decides which entry it gets.
   */
  public static int m3_comp_app_bar_container_elevation = 0x7f070242;

  public static int m3_comp_app_bar_large_container_height = 0x7f070243;

  public static int m3_comp_app_bar_large_flexible_container_height = 0x7f070244;

  public static int m3_comp_app_bar_medium_container_height = 0x7f070245;

  public static int m3_comp_app_bar_medium_flexible_container_height = 0x7f070246;

  public static int m3_comp_app_bar_on_scroll_container_elevation = 0x7f070247;

  public static int m3_comp_app_bar_small_container_height = 0x7f070248;

  public static int m3_comp_assist_chip_container_height = 0x7f070249;

  public static int m3_comp_assist_chip_elevated_container_elevation = 0x7f07024a;

  public static int m3_comp_assist_chip_flat_container_elevation = 0x7f07024b;

  public static int m3_comp_assist_chip_flat_outline_width = 0x7f07024c;

  public static int m3_comp_assist_chip_with_icon_icon_size = 0x7f07024d;

  public static int m3_comp_badge_large_size = 0x7f07024e;

  public static int m3_comp_badge_size = 0x7f07024f;

  public static int m3_comp_bottom_app_bar_container_elevation = 0x7f070250;

  public static int m3_comp_bottom_app_bar_container_height = 0x7f070251;

  public static int m3_comp_button_elevated_container_elevation = 0x7f070252;

  public static int m3_comp_button_elevated_disabled_container_elevation = 0x7f070253;

  public static int m3_comp_button_filled_container_elevation = 0x7f070254;

  public static int m3_comp_button_filled_disabled_container_elevation = 0x7f070255;

  public static int m3_comp_button_group_connected_small_between_space = 0x7f070256;

  public static int m3_comp_button_group_standard_small_between_space = 0x7f070257;

  /**
   * Button sizes are sorted as large, medium, small, xlarge, xsmall, so ids do not run from
   * smallest to largest. A loop over sizes needs its own table of fields in the wanted order
   * instead of stepping through ids.
   */
  public static int m3_comp_button_large_icon_label_space = 0x7f070258;

  public static int m3_comp_button_large_icon_size = 0x7f070259;

  public static int m3_comp_button_large_leading_space = 0x7f07025a;

  public static int m3_comp_button_large_outlined_outline_width = 0x7f07025b;

  public static int m3_comp_button_large_trailing_space = 0x7f07025c;

  public static int m3_comp_button_medium_icon_label_space = 0x7f07025d;

  public static int m3_comp_button_medium_icon_size = 0x7f07025e;

  public static int m3_comp_button_medium_leading_space = 0x7f07025f;

  public static int m3_comp_button_medium_outlined_outline_width = 0x7f070260;

  public static int m3_comp_button_medium_trailing_space = 0x7f070261;

  public static int m3_comp_button_outlined_focused_state_layer_opacity = 0x7f070262;

  public static int m3_comp_button_outlined_hovered_state_layer_opacity = 0x7f070263;

  public static int m3_comp_button_outlined_pressed_state_layer_opacity = 0x7f070264;

  public static int m3_comp_button_small_icon_label_space = 0x7f070265;

  public static int m3_comp_button_small_icon_size = 0x7f070266;

  public static int m3_comp_button_small_leading_space = 0x7f070267;

  public static int m3_comp_button_small_outlined_outline_width = 0x7f070268;

  public static int m3_comp_button_small_trailing_space = 0x7f070269;

  public static int m3_comp_button_text_focused_state_layer_opacity = 0x7f07026a;

  public static int m3_comp_button_text_hovered_state_layer_opacity = 0x7f07026b;

  public static int m3_comp_button_text_pressed_state_layer_opacity = 0x7f07026c;

  public static int m3_comp_button_tonal_container_elevation = 0x7f07026d;

  public static int m3_comp_button_xlarge_icon_label_space = 0x7f07026e;

  public static int m3_comp_button_xlarge_icon_size = 0x7f07026f;

  public static int m3_comp_button_xlarge_leading_space = 0x7f070270;

  public static int m3_comp_button_xlarge_outlined_outline_width = 0x7f070271;

  public static int m3_comp_button_xlarge_trailing_space = 0x7f070272;

  public static int m3_comp_button_xsmall_icon_label_space = 0x7f070273;

  public static int m3_comp_button_xsmall_icon_size = 0x7f070274;

  public static int m3_comp_button_xsmall_leading_space = 0x7f070275;

  public static int m3_comp_button_xsmall_outlined_outline_width = 0x7f070276;

  public static int m3_comp_button_xsmall_trailing_space = 0x7f070277;

  public static int m3_comp_checkbox_selected_disabled_container_opacity = 0x7f070278;

  public static int m3_comp_date_picker_modal_date_today_container_outline_width = 0x7f070279;

  public static int m3_comp_date_picker_modal_header_container_height = 0x7f07027a;

  public static int m3_comp_date_picker_modal_range_selection_header_container_height = 0x7f07027b;

  public static int m3_comp_divider_thickness = 0x7f07027c;

  public static int m3_comp_elevated_card_container_elevation = 0x7f07027d;

  public static int m3_comp_elevated_card_icon_size = 0x7f07027e;

  /**
   * Each extended-FAB size has five entries: container height, icon-label space, icon size,
   * leading space and trailing space. Large fills 0x7f07027f to 0x7f070283 and medium 0x7f070284
   * to 0x7f070288. The primary_container names sort between medium and small, so the small block
   * starts at 0x7f070290, not right after medium.
   */
  public static int m3_comp_extended_fab_large_container_height = 0x7f07027f;

  public static int m3_comp_extended_fab_large_icon_label_space = 0x7f070280;

  public static int m3_comp_extended_fab_large_icon_size = 0x7f070281;

  public static int m3_comp_extended_fab_large_leading_space = 0x7f070282;

  public static int m3_comp_extended_fab_large_trailing_space = 0x7f070283;

  public static int m3_comp_extended_fab_medium_container_height = 0x7f070284;

  public static int m3_comp_extended_fab_medium_icon_label_space = 0x7f070285;

  public static int m3_comp_extended_fab_medium_icon_size = 0x7f070286;

  public static int m3_comp_extended_fab_medium_leading_space = 0x7f070287;

  public static int m3_comp_extended_fab_medium_trailing_space = 0x7f070288;

  /**
   * The primary_container entries pair container elevations for the base, focused, hovered and
   * pressed states with state-layer opacities for the last three. Because of the name sort the two
   * kinds alternate rather than forming two blocks, so an elevation id is not followed by its
   * partner elevation.
   */
  public static int m3_comp_extended_fab_primary_container_container_elevation = 0x7f070289;

  public static int m3_comp_extended_fab_primary_container_focused_container_elevation = 0x7f07028a;

  public static int m3_comp_extended_fab_primary_container_focused_state_layer_opacity = 0x7f07028b;

  public static int m3_comp_extended_fab_primary_container_hovered_container_elevation = 0x7f07028c;

  public static int m3_comp_extended_fab_primary_container_hovered_state_layer_opacity = 0x7f07028d;

  public static int m3_comp_extended_fab_primary_container_pressed_container_elevation = 0x7f07028e;

  public static int m3_comp_extended_fab_primary_container_pressed_state_layer_opacity = 0x7f07028f;

  public static int m3_comp_extended_fab_small_container_height = 0x7f070290;

  public static int m3_comp_extended_fab_small_icon_label_space = 0x7f070291;

  public static int m3_comp_extended_fab_small_icon_size = 0x7f070292;

  public static int m3_comp_extended_fab_small_leading_space = 0x7f070293;

  public static int m3_comp_extended_fab_small_trailing_space = 0x7f070294;

  public static int m3_comp_fab_container_height = 0x7f070295;

  public static int m3_comp_fab_icon_size = 0x7f070296;

  public static int m3_comp_fab_large_container_height = 0x7f070297;

  public static int m3_comp_fab_large_icon_size = 0x7f070298;

  public static int m3_comp_fab_medium_container_height = 0x7f070299;

  public static int m3_comp_fab_medium_icon_size = 0x7f07029a;

  public static int m3_comp_fab_primary_container_container_elevation = 0x7f07029b;

  public static int m3_comp_fab_primary_container_focused_container_elevation = 0x7f07029c;

  public static int m3_comp_fab_primary_container_focused_state_layer_opacity = 0x7f07029d;

  public static int m3_comp_fab_primary_container_hovered_container_elevation = 0x7f07029e;

  public static int m3_comp_fab_primary_container_hovered_state_layer_opacity = 0x7f07029f;

  public static int m3_comp_fab_primary_container_pressed_container_elevation = 0x7f0702a0;

  public static int m3_comp_fab_primary_container_pressed_state_layer_opacity = 0x7f0702a1;

  public static int m3_comp_fab_small_container_height = 0x7f0702a2;

  public static int m3_comp_fab_small_icon_size = 0x7f0702a3;

  public static int m3_comp_filled_autocomplete_menu_container_elevation = 0x7f0702a4;

  public static int m3_comp_filled_card_container_elevation = 0x7f0702a5;

  public static int m3_comp_filled_card_dragged_state_layer_opacity = 0x7f0702a6;

  public static int m3_comp_filled_card_focus_state_layer_opacity = 0x7f0702a7;

  public static int m3_comp_filled_card_hover_state_layer_opacity = 0x7f0702a8;

  public static int m3_comp_filled_card_icon_size = 0x7f0702a9;

  public static int m3_comp_filled_card_pressed_state_layer_opacity = 0x7f0702aa;

  public static int m3_comp_filled_text_field_disabled_active_indicator_opacity = 0x7f0702ab;

  public static int m3_comp_filter_chip_container_height = 0x7f0702ac;

  public static int m3_comp_filter_chip_elevated_container_elevation = 0x7f0702ad;

  public static int m3_comp_filter_chip_flat_container_elevation = 0x7f0702ae;

  public static int m3_comp_filter_chip_flat_unselected_outline_width = 0x7f0702af;

  public static int m3_comp_filter_chip_with_icon_icon_size = 0x7f0702b0;

  /**
   * Each icon-button size has eight entries: default, narrow and wide leading and trailing spaces,
   * plus an icon size and an outline width. For large they fill 0x7f0702b1 to 0x7f0702b8, and the
   * medium block starts at 0x7f0702b9, eight further on.
   */
  public static int m3_comp_icon_button_large_default_leading_space = 0x7f0702b1;

  public static int m3_comp_icon_button_large_default_trailing_space = 0x7f0702b2;

  public static int m3_comp_icon_button_large_icon_size = 0x7f0702b3;

  public static int m3_comp_icon_button_large_narrow_leading_space = 0x7f0702b4;

  public static int m3_comp_icon_button_large_narrow_trailing_space = 0x7f0702b5;

  public static int m3_comp_icon_button_large_outlined_outline_width = 0x7f0702b6;

  public static int m3_comp_icon_button_large_wide_leading_space = 0x7f0702b7;

  public static int m3_comp_icon_button_large_wide_trailing_space = 0x7f0702b8;

  public static int m3_comp_icon_button_medium_default_leading_space = 0x7f0702b9;

  public static int m3_comp_icon_button_medium_default_trailing_space = 0x7f0702ba;

  public static int m3_comp_icon_button_medium_icon_size = 0x7f0702bb;

  public static int m3_comp_icon_button_medium_narrow_leading_space = 0x7f0702bc;

  public static int m3_comp_icon_button_medium_narrow_trailing_space = 0x7f0702bd;

  public static int m3_comp_icon_button_medium_outlined_outline_width = 0x7f0702be;

  public static int m3_comp_icon_button_medium_wide_leading_space = 0x7f0702bf;

  public static int m3_comp_icon_button_medium_wide_trailing_space = 0x7f0702c0;

  public static int m3_comp_icon_button_small_default_leading_space = 0x7f0702c1;

  public static int m3_comp_icon_button_small_default_trailing_space = 0x7f0702c2;

  public static int m3_comp_icon_button_small_icon_size = 0x7f0702c3;

  public static int m3_comp_icon_button_small_narrow_leading_space = 0x7f0702c4;

  public static int m3_comp_icon_button_small_narrow_trailing_space = 0x7f0702c5;

  public static int m3_comp_icon_button_small_outlined_outline_width = 0x7f0702c6;

  public static int m3_comp_icon_button_small_wide_leading_space = 0x7f0702c7;

  public static int m3_comp_icon_button_small_wide_trailing_space = 0x7f0702c8;

  public static int m3_comp_icon_button_xlarge_default_leading_space = 0x7f0702c9;

  public static int m3_comp_icon_button_xlarge_default_trailing_space = 0x7f0702ca;

  public static int m3_comp_icon_button_xlarge_icon_size = 0x7f0702cb;

  public static int m3_comp_icon_button_xlarge_narrow_leading_space = 0x7f0702cc;

  public static int m3_comp_icon_button_xlarge_narrow_trailing_space = 0x7f0702cd;

  public static int m3_comp_icon_button_xlarge_outlined_outline_width = 0x7f0702ce;

  public static int m3_comp_icon_button_xlarge_wide_leading_space = 0x7f0702cf;

  public static int m3_comp_icon_button_xlarge_wide_trailing_space = 0x7f0702d0;

  public static int m3_comp_icon_button_xsmall_default_leading_space = 0x7f0702d1;

  public static int m3_comp_icon_button_xsmall_default_trailing_space = 0x7f0702d2;

  public static int m3_comp_icon_button_xsmall_icon_size = 0x7f0702d3;

  public static int m3_comp_icon_button_xsmall_narrow_leading_space = 0x7f0702d4;

  public static int m3_comp_icon_button_xsmall_narrow_trailing_space = 0x7f0702d5;

  public static int m3_comp_icon_button_xsmall_outlined_outline_width = 0x7f0702d6;

  public static int m3_comp_icon_button_xsmall_wide_leading_space = 0x7f0702d7;

  public static int m3_comp_icon_button_xsmall_wide_trailing_space = 0x7f0702d8;

  public static int m3_comp_input_chip_container_elevation = 0x7f0702d9;

  public static int m3_comp_input_chip_container_height = 0x7f0702da;

  public static int m3_comp_input_chip_unselected_outline_width = 0x7f0702db;

  public static int m3_comp_input_chip_with_avatar_avatar_size = 0x7f0702dc;

  public static int m3_comp_input_chip_with_leading_icon_leading_icon_size = 0x7f0702dd;

  /**
   * Loading-indicator height and width are separate ids here. The later
   * m3_loading_indicator_container_size entry, 0x7f0703bb, is a third id with a similar name and
   * no link to either.
   */
  public static int m3_comp_loading_indicator_container_height = 0x7f0702de;

  public static int m3_comp_loading_indicator_container_width = 0x7f0702df;

  public static int m3_comp_menu_container_elevation = 0x7f0702e0;

  public static int m3_comp_nav_bar_container_elevation = 0x7f0702e1;

  public static int m3_comp_nav_bar_container_height = 0x7f0702e2;

  public static int m3_comp_nav_bar_item_active_indicator_icon_label_space = 0x7f0702e3;

  public static int m3_comp_nav_bar_item_horizontal_active_indicator_height = 0x7f0702e4;

  public static int m3_comp_nav_bar_item_icon_size = 0x7f0702e5;

  public static int m3_comp_nav_bar_item_vertical_active_indicator_height = 0x7f0702e6;

  public static int m3_comp_nav_bar_item_vertical_active_indicator_width = 0x7f0702e7;

  public static int m3_comp_nav_bar_item_vertical_container_between_space = 0x7f0702e8;

  public static int m3_comp_nav_rail_collapsed_container_elevation = 0x7f0702e9;

  public static int m3_comp_nav_rail_collapsed_container_width = 0x7f0702ea;

  public static int m3_comp_nav_rail_collapsed_item_vertical_space = 0x7f0702eb;

  public static int m3_comp_nav_rail_collapsed_narrow_container_width = 0x7f0702ec;

  public static int m3_comp_nav_rail_collapsed_top_space = 0x7f0702ed;

  /**
   * _maximum (0x7f0702ee) sorts before _minimum (0x7f0702ef). As with the other min and max pairs,
   * only the looked-up values can be compared for size.
   */
  public static int m3_comp_nav_rail_expanded_container_width_maximum = 0x7f0702ee;

  public static int m3_comp_nav_rail_expanded_container_width_minimum = 0x7f0702ef;

  public static int m3_comp_nav_rail_item_active_focused_state_layer_opacity = 0x7f0702f0;

  public static int m3_comp_nav_rail_item_active_hovered_state_layer_opacity = 0x7f0702f1;

  public static int m3_comp_nav_rail_item_active_pressed_state_layer_opacity = 0x7f0702f2;

  public static int m3_comp_nav_rail_item_container_height = 0x7f0702f3;

  public static int m3_comp_nav_rail_item_container_vertical_space = 0x7f0702f4;

  public static int m3_comp_nav_rail_item_header_space_minimum = 0x7f0702f5;

  public static int m3_comp_nav_rail_item_horizontal_active_indicator_height = 0x7f0702f6;

  public static int m3_comp_nav_rail_item_horizontal_full_width_leading_space = 0x7f0702f7;

  public static int m3_comp_nav_rail_item_horizontal_full_width_trailing_space = 0x7f0702f8;

  public static int m3_comp_nav_rail_item_horizontal_icon_label_space = 0x7f0702f9;

  public static int m3_comp_nav_rail_item_icon_size = 0x7f0702fa;

  public static int m3_comp_nav_rail_item_short_container_height = 0x7f0702fb;

  public static int m3_comp_nav_rail_item_vertical_active_indicator_height = 0x7f0702fc;

  public static int m3_comp_nav_rail_item_vertical_active_indicator_width = 0x7f0702fd;

  public static int m3_comp_nav_rail_item_vertical_icon_label_space = 0x7f0702fe;

  public static int m3_comp_nav_rail_item_vertical_leading_space = 0x7f0702ff;

  public static int m3_comp_nav_rail_item_vertical_trailing_space = 0x7f070300;

  public static int m3_comp_navigation_drawer_container_width = 0x7f070301;

  public static int m3_comp_navigation_drawer_focus_state_layer_opacity = 0x7f070302;

  public static int m3_comp_navigation_drawer_hover_state_layer_opacity = 0x7f070303;

  public static int m3_comp_navigation_drawer_icon_size = 0x7f070304;

  public static int m3_comp_navigation_drawer_modal_container_elevation = 0x7f070305;

  public static int m3_comp_navigation_drawer_pressed_state_layer_opacity = 0x7f070306;

  public static int m3_comp_navigation_drawer_standard_container_elevation = 0x7f070307;

  public static int m3_comp_outlined_autocomplete_menu_container_elevation = 0x7f070308;

  public static int m3_comp_outlined_card_container_elevation = 0x7f070309;

  public static int m3_comp_outlined_card_disabled_outline_opacity = 0x7f07030a;

  public static int m3_comp_outlined_card_icon_size = 0x7f07030b;

  public static int m3_comp_outlined_card_outline_width = 0x7f07030c;

  /**
   * The three disabled opacities for input text, label text and supporting text are separate ids.
   * A caller dimming all three parts reads each field on its own, since the class offers no
   * grouping.
   */
  public static int m3_comp_outlined_text_field_disabled_input_text_opacity = 0x7f07030d;

  public static int m3_comp_outlined_text_field_disabled_label_text_opacity = 0x7f07030e;

  public static int m3_comp_outlined_text_field_disabled_supporting_text_opacity = 0x7f07030f;

  public static int m3_comp_outlined_text_field_focus_outline_width = 0x7f070310;

  public static int m3_comp_outlined_text_field_outline_width = 0x7f070311;

  /**
   * Primary tab state-layer opacities are split into active and inactive sets. Each set has focus,
   * hover and pressed, while the indicator height and icon size entries fall between them in name
   * order.
   */
  public static int m3_comp_primary_navigation_tab_active_focus_state_layer_opacity = 0x7f070312;

  public static int m3_comp_primary_navigation_tab_active_hover_state_layer_opacity = 0x7f070313;

  public static int m3_comp_primary_navigation_tab_active_indicator_height = 0x7f070314;

  public static int m3_comp_primary_navigation_tab_active_pressed_state_layer_opacity = 0x7f070315;

  public static int m3_comp_primary_navigation_tab_inactive_focus_state_layer_opacity = 0x7f070316;

  public static int m3_comp_primary_navigation_tab_inactive_hover_state_layer_opacity = 0x7f070317;

  public static int m3_comp_primary_navigation_tab_inactive_pressed_state_layer_opacity = 0x7f070318;

  public static int m3_comp_primary_navigation_tab_with_icon_icon_size = 0x7f070319;

  public static int m3_comp_progress_indicator_circular_active_indicator_wave_amplitude = 0x7f07031a;

  public static int m3_comp_progress_indicator_circular_active_indicator_wave_wavelength = 0x7f07031b;

  public static int m3_comp_progress_indicator_circular_size = 0x7f07031c;

  public static int m3_comp_progress_indicator_circular_track_active_indicator_space = 0x7f07031d;

  public static int m3_comp_progress_indicator_circular_track_thickness = 0x7f07031e;

  public static int m3_comp_progress_indicator_circular_with_wave_size = 0x7f07031f;

  public static int m3_comp_progress_indicator_linear_active_indicator_wave_amplitude = 0x7f070320;

  public static int m3_comp_progress_indicator_linear_active_indicator_wave_wavelength = 0x7f070321;

  /**
   * Only the linear indicator has an indeterminate wavelength entry, at 0x7f070322. The circular
   * entries above have a single wavelength id, so code handling both kinds cannot assume matching
   * fields.
   */
  public static int m3_comp_progress_indicator_linear_indeterminate_active_indicator_wave_wavelength = 0x7f070322;

  public static int m3_comp_progress_indicator_linear_stop_indicator_size = 0x7f070323;

  public static int m3_comp_progress_indicator_linear_track_active_indicator_space = 0x7f070324;

  public static int m3_comp_progress_indicator_linear_track_thickness = 0x7f070325;

  public static int m3_comp_radio_button_disabled_selected_icon_opacity = 0x7f070326;

  public static int m3_comp_radio_button_disabled_unselected_icon_opacity = 0x7f070327;

  public static int m3_comp_radio_button_selected_focus_state_layer_opacity = 0x7f070328;

  public static int m3_comp_radio_button_selected_hover_state_layer_opacity = 0x7f070329;

  public static int m3_comp_radio_button_selected_pressed_state_layer_opacity = 0x7f07032a;

  public static int m3_comp_radio_button_unselected_focus_state_layer_opacity = 0x7f07032b;

  public static int m3_comp_radio_button_unselected_hover_state_layer_opacity = 0x7f07032c;

  public static int m3_comp_radio_button_unselected_pressed_state_layer_opacity = 0x7f07032d;

  public static int m3_comp_scrim_container_opacity = 0x7f07032e;

  public static int m3_comp_search_bar_avatar_size = 0x7f07032f;

  public static int m3_comp_search_bar_container_elevation = 0x7f070330;

  public static int m3_comp_search_bar_container_height = 0x7f070331;

  public static int m3_comp_search_bar_hover_state_layer_opacity = 0x7f070332;

  public static int m3_comp_search_bar_pressed_state_layer_opacity = 0x7f070333;

  public static int m3_comp_search_view_container_elevation = 0x7f070334;

  public static int m3_comp_search_view_docked_header_container_height = 0x7f070335;

  public static int m3_comp_search_view_full_screen_header_container_height = 0x7f070336;

  public static int m3_comp_secondary_navigation_tab_active_indicator_height = 0x7f070337;

  public static int m3_comp_secondary_navigation_tab_focus_state_layer_opacity = 0x7f070338;

  public static int m3_comp_secondary_navigation_tab_hover_state_layer_opacity = 0x7f070339;

  public static int m3_comp_secondary_navigation_tab_pressed_state_layer_opacity = 0x7f07033a;

  /**
   * The drag handle height (0x7f07033b) comes before its width (0x7f07033c). Both are needed to
   * size the handle, and swapping the two fields at a call site compiles without complaint.
   */
  public static int m3_comp_sheet_bottom_docked_drag_handle_height = 0x7f07033b;

  public static int m3_comp_sheet_bottom_docked_drag_handle_width = 0x7f07033c;

  public static int m3_comp_sheet_bottom_docked_modal_container_elevation = 0x7f07033d;

  public static int m3_comp_sheet_bottom_docked_standard_container_elevation = 0x7f07033e;

  public static int m3_comp_sheet_side_docked_container_width = 0x7f07033f;

  public static int m3_comp_sheet_side_docked_modal_container_elevation = 0x7f070340;

  public static int m3_comp_sheet_side_docked_standard_container_elevation = 0x7f070341;

  public static int m3_comp_slider_active_handle_height = 0x7f070342;

  public static int m3_comp_slider_active_handle_leading_space = 0x7f070343;

  public static int m3_comp_slider_active_handle_width = 0x7f070344;

  public static int m3_comp_slider_active_stop_indicator_container_opacity = 0x7f070345;

  public static int m3_comp_slider_disabled_active_track_opacity = 0x7f070346;

  public static int m3_comp_slider_disabled_handle_opacity = 0x7f070347;

  public static int m3_comp_slider_disabled_inactive_track_opacity = 0x7f070348;

  public static int m3_comp_slider_inactive_stop_indicator_container_opacity = 0x7f070349;

  public static int m3_comp_slider_inactive_track_height = 0x7f07034a;

  /**
   * Slider size blocks come in the order large, medium, small, xlarge, xsmall. Only large, medium
   * and xlarge have an icon_size field; small and xsmall have three entries each. So code written
   * for four fields per size will not compile for those two, because the icon fields do not exist.
   */
  public static int m3_comp_slider_large_active_handle_height = 0x7f07034b;

  public static int m3_comp_slider_large_active_track_height = 0x7f07034c;

  public static int m3_comp_slider_large_active_track_shape_leading = 0x7f07034d;

  public static int m3_comp_slider_large_icon_size = 0x7f07034e;

  public static int m3_comp_slider_medium_active_handle_height = 0x7f07034f;

  public static int m3_comp_slider_medium_active_track_height = 0x7f070350;

  public static int m3_comp_slider_medium_active_track_shape_leading = 0x7f070351;

  public static int m3_comp_slider_medium_icon_size = 0x7f070352;

  public static int m3_comp_slider_small_active_handle_height = 0x7f070353;

  public static int m3_comp_slider_small_active_track_height = 0x7f070354;

  public static int m3_comp_slider_small_active_track_shape_leading = 0x7f070355;

  public static int m3_comp_slider_stop_indicator_size = 0x7f070356;

  public static int m3_comp_slider_value_indicator_active_bottom_space = 0x7f070357;

  public static int m3_comp_slider_xlarge_active_handle_height = 0x7f070358;

  public static int m3_comp_slider_xlarge_active_track_height = 0x7f070359;

  public static int m3_comp_slider_xlarge_active_track_shape_leading = 0x7f07035a;

  public static int m3_comp_slider_xlarge_icon_size = 0x7f07035b;

  public static int m3_comp_slider_xsmall_active_handle_height = 0x7f07035c;

  public static int m3_comp_slider_xsmall_active_track_height = 0x7f07035d;

  public static int m3_comp_slider_xsmall_active_track_shape_leading = 0x7f07035e;

  public static int m3_comp_snackbar_container_elevation = 0x7f07035f;

  /**
   * Each split-button size has five entries, two for the leading button and three for the trailing
   * one. Large occupies 0x7f070360 to 0x7f070364, and medium begins at 0x7f070365.
   */
  public static int m3_comp_split_button_large_leading_button_leading_space = 0x7f070360;

  public static int m3_comp_split_button_large_leading_button_trailing_space = 0x7f070361;

  public static int m3_comp_split_button_large_trailing_button_icon_size = 0x7f070362;

  public static int m3_comp_split_button_large_trailing_button_leading_space = 0x7f070363;

  public static int m3_comp_split_button_large_trailing_button_trailing_space = 0x7f070364;

  public static int m3_comp_split_button_medium_leading_button_leading_space = 0x7f070365;

  public static int m3_comp_split_button_medium_leading_button_trailing_space = 0x7f070366;

  public static int m3_comp_split_button_medium_trailing_button_icon_size = 0x7f070367;

  public static int m3_comp_split_button_medium_trailing_button_leading_space = 0x7f070368;

  public static int m3_comp_split_button_medium_trailing_button_trailing_space = 0x7f070369;

  public static int m3_comp_split_button_small_leading_button_leading_space = 0x7f07036a;

  public static int m3_comp_split_button_small_leading_button_trailing_space = 0x7f07036b;

  public static int m3_comp_split_button_small_trailing_button_icon_size = 0x7f07036c;

  public static int m3_comp_split_button_small_trailing_button_leading_space = 0x7f07036d;

  public static int m3_comp_split_button_small_trailing_button_trailing_space = 0x7f07036e;

  public static int m3_comp_split_button_xlarge_leading_button_leading_space = 0x7f07036f;

  public static int m3_comp_split_button_xlarge_leading_button_trailing_space = 0x7f070370;

  public static int m3_comp_split_button_xlarge_trailing_button_icon_size = 0x7f070371;

  public static int m3_comp_split_button_xlarge_trailing_button_leading_space = 0x7f070372;

  public static int m3_comp_split_button_xlarge_trailing_button_trailing_space = 0x7f070373;

  public static int m3_comp_split_button_xsmall_leading_button_leading_space = 0x7f070374;

  public static int m3_comp_split_button_xsmall_leading_button_trailing_space = 0x7f070375;

  public static int m3_comp_split_button_xsmall_trailing_button_icon_size = 0x7f070376;

  public static int m3_comp_split_button_xsmall_trailing_button_leading_space = 0x7f070377;

  public static int m3_comp_split_button_xsmall_trailing_button_trailing_space = 0x7f070378;

  public static int m3_comp_suggestion_chip_container_height = 0x7f070379;

  public static int m3_comp_suggestion_chip_elevated_container_elevation = 0x7f07037a;

  public static int m3_comp_suggestion_chip_flat_container_elevation = 0x7f07037b;

  public static int m3_comp_suggestion_chip_flat_outline_width = 0x7f07037c;

  public static int m3_comp_suggestion_chip_with_leading_icon_leading_icon_size = 0x7f07037d;

  public static int m3_comp_switch_disabled_selected_handle_opacity = 0x7f07037e;

  public static int m3_comp_switch_disabled_selected_icon_opacity = 0x7f07037f;

  public static int m3_comp_switch_disabled_track_opacity = 0x7f070380;

  public static int m3_comp_switch_disabled_unselected_handle_opacity = 0x7f070381;

  public static int m3_comp_switch_disabled_unselected_icon_opacity = 0x7f070382;

  public static int m3_comp_switch_selected_focus_state_layer_opacity = 0x7f070383;

  public static int m3_comp_switch_selected_hover_state_layer_opacity = 0x7f070384;

  public static int m3_comp_switch_selected_pressed_state_layer_opacity = 0x7f070385;

  /**
   * The switch track height (0x7f070386) and width (0x7f070387) are adjacent. The mtrl_ switch
   * track pair further down, at 0x7f0705a5 and 0x7f0705a6, has separate ids with matching names.
   */
  public static int m3_comp_switch_track_height = 0x7f070386;

  public static int m3_comp_switch_track_width = 0x7f070387;

  public static int m3_comp_switch_unselected_focus_state_layer_opacity = 0x7f070388;

  public static int m3_comp_switch_unselected_hover_state_layer_opacity = 0x7f070389;

  public static int m3_comp_switch_unselected_pressed_state_layer_opacity = 0x7f07038a;

  public static int m3_comp_time_input_time_input_field_focus_outline_width = 0x7f07038b;

  public static int m3_comp_time_picker_container_elevation = 0x7f07038c;

  public static int m3_comp_time_picker_period_selector_focus_state_layer_opacity = 0x7f07038d;

  public static int m3_comp_time_picker_period_selector_hover_state_layer_opacity = 0x7f07038e;

  public static int m3_comp_time_picker_period_selector_outline_width = 0x7f07038f;

  public static int m3_comp_time_picker_period_selector_pressed_state_layer_opacity = 0x7f070390;

  public static int m3_comp_time_picker_time_selector_focus_state_layer_opacity = 0x7f070391;

  public static int m3_comp_time_picker_time_selector_hover_state_layer_opacity = 0x7f070392;

  public static int m3_comp_time_picker_time_selector_pressed_state_layer_opacity = 0x7f070393;

  /**
   * Docked toolbar entries cover height and leading and trailing space, while the floating entries
   * use height for the horizontal form and width for the vertical form. A caller picks the field
   * by orientation; this class does not.
   */
  public static int m3_comp_toolbar_docked_container_height = 0x7f070394;

  public static int m3_comp_toolbar_docked_container_leading_space = 0x7f070395;

  public static int m3_comp_toolbar_docked_container_trailing_space = 0x7f070396;

  public static int m3_comp_toolbar_floating_container_elevation = 0x7f070397;

  public static int m3_comp_toolbar_floating_container_leading_space = 0x7f070398;

  public static int m3_comp_toolbar_floating_container_trailing_space = 0x7f070399;

  public static int m3_comp_toolbar_floating_horizontal_container_height = 0x7f07039a;

  public static int m3_comp_toolbar_floating_vertical_container_width = 0x7f07039b;

  public static int m3_comp_toolbar_standard_disabled_icon_opacity = 0x7f07039c;

  public static int m3_comp_toolbar_standard_disabled_label_text_opacity = 0x7f07039d;

  public static int m3_comp_toolbar_vibrant_disabled_icon_opacity = 0x7f07039e;

  public static int m3_comp_toolbar_vibrant_disabled_label_text_opacity = 0x7f07039f;

  /**
   * This is the first m3_ entry after the m3_comp_ block, which ends at 0x7f07039f just above. The
   * prefixes sort as m3_comp_ then m3_d, so the value simply continues at 0x7f0703a0.
   */
  public static int m3_datepicker_elevation = 0x7f0703a0;

  /**
   * Three divider thicknesses coexist with distinct ids: this heavy one (0x7f0703a1),
   * m3_comp_divider_thickness (0x7f07027c) and material_divider_thickness (0x7f070459). Each call
   * site decides which one it reads.
   */
  public static int m3_divider_heavy_thickness = 0x7f0703a1;

  public static int m3_extended_fab_bottom_padding = 0x7f0703a2;

  public static int m3_extended_fab_disabled_elevation = 0x7f0703a3;

  public static int m3_extended_fab_disabled_translation_z = 0x7f0703a4;

  public static int m3_extended_fab_end_padding = 0x7f0703a5;

  public static int m3_extended_fab_icon_padding = 0x7f0703a6;

  public static int m3_extended_fab_min_height = 0x7f0703a7;

  public static int m3_extended_fab_start_padding = 0x7f0703a8;

  public static int m3_extended_fab_top_padding = 0x7f0703a9;

  /**
   * The extended-FAB translation-z entries run base, focused, hovered, pressed at 0x7f0703aa to
   * 0x7f0703ad. In the mtrl_ set, hovered and focused share a single entry, so the two families do
   * not map one to one.
   */
  public static int m3_extended_fab_translation_z_base = 0x7f0703aa;

  public static int m3_extended_fab_translation_z_focused = 0x7f0703ab;

  public static int m3_extended_fab_translation_z_hovered = 0x7f0703ac;

  public static int m3_extended_fab_translation_z_pressed = 0x7f0703ad;

  public static int m3_fab_border_width = 0x7f0703ae;

  public static int m3_fab_corner_size = 0x7f0703af;

  public static int m3_fab_disabled_elevation = 0x7f0703b0;

  public static int m3_fab_disabled_translation_z = 0x7f0703b1;

  public static int m3_fab_translation_z_base = 0x7f0703b2;

  public static int m3_fab_translation_z_focused = 0x7f0703b3;

  public static int m3_fab_translation_z_hovered = 0x7f0703b4;

  public static int m3_fab_translation_z_pressed = 0x7f0703b5;

  public static int m3_floatingtoolbar_min_height = 0x7f0703b6;

  public static int m3_floatingtoolbar_min_width = 0x7f0703b7;

  public static int m3_large_fab_max_image_size = 0x7f0703b8;

  public static int m3_large_fab_size = 0x7f0703b9;

  public static int m3_large_text_vertical_offset_adjustment = 0x7f0703ba;

  public static int m3_loading_indicator_container_size = 0x7f0703bb;

  public static int m3_loading_indicator_shape_size = 0x7f0703bc;

  public static int m3_menu_elevation = 0x7f0703bd;

  public static int m3_multiline_hint_filled_text_extra_space = 0x7f0703be;

  public static int m3_nav_badge_with_text_vertical_offset = 0x7f0703bf;

  public static int m3_navigation_content_horizontal_margin = 0x7f0703c0;

  public static int m3_navigation_divider_bottom_margin = 0x7f0703c1;

  public static int m3_navigation_divider_top_margin = 0x7f0703c2;

  public static int m3_navigation_drawer_layout_corner_size = 0x7f0703c3;

  public static int m3_navigation_item_active_indicator_label_padding = 0x7f0703c4;

  public static int m3_navigation_item_expanded_active_indicator_height_default = 0x7f0703c5;

  public static int m3_navigation_item_horizontal_padding = 0x7f0703c6;

  public static int m3_navigation_item_icon_padding = 0x7f0703c7;

  public static int m3_navigation_item_leading_trailing_space = 0x7f0703c8;

  public static int m3_navigation_item_shape_inset_bottom = 0x7f0703c9;

  public static int m3_navigation_item_shape_inset_end = 0x7f0703ca;

  public static int m3_navigation_item_shape_inset_start = 0x7f0703cb;

  public static int m3_navigation_item_shape_inset_top = 0x7f0703cc;

  public static int m3_navigation_item_vertical_padding = 0x7f0703cd;

  public static int m3_navigation_menu_divider_horizontal_padding = 0x7f0703ce;

  public static int m3_navigation_menu_headline_horizontal_padding = 0x7f0703cf;

  /**
   * m3_navigation_rail_default_width (0x7f0703d0) and mtrl_navigation_rail_default_width
   * (0x7f070578) share every word but the prefix. The compiler cannot catch a mix-up between them.
   */
  public static int m3_navigation_rail_default_width = 0x7f0703d0;

  public static int m3_navigation_rail_elevation = 0x7f0703d1;

  public static int m3_navigation_rail_expanded_active_indicator_height = 0x7f0703d2;

  public static int m3_navigation_rail_expanded_item_spacing = 0x7f0703d3;

  public static int m3_navigation_rail_expanded_leading_trailing_space = 0x7f0703d4;

  public static int m3_navigation_rail_icon_label_horizontal_padding = 0x7f0703d5;

  public static int m3_navigation_rail_icon_label_padding = 0x7f0703d6;

  public static int m3_navigation_rail_icon_size = 0x7f0703d7;

  public static int m3_navigation_rail_item_active_indicator_height = 0x7f0703d8;

  public static int m3_navigation_rail_item_active_indicator_margin_horizontal = 0x7f0703d9;

  public static int m3_navigation_rail_item_active_indicator_width = 0x7f0703da;

  public static int m3_navigation_rail_item_min_height = 0x7f0703db;

  public static int m3_navigation_rail_item_padding_bottom = 0x7f0703dc;

  /**
   * Rail item padding has normal and with_large_font variants for top and bottom, four ids in all.
   * Choosing the large-font pair is left to the code that reads them.
   */
  public static int m3_navigation_rail_item_padding_bottom_with_large_font = 0x7f0703dd;

  public static int m3_navigation_rail_item_padding_top = 0x7f0703de;

  public static int m3_navigation_rail_item_padding_top_with_large_font = 0x7f0703df;

  public static int m3_navigation_rail_label_padding_horizontal = 0x7f0703e0;

  public static int m3_navigation_rail_max_expanded_width = 0x7f0703e1;

  public static int m3_navigation_rail_min_expanded_width = 0x7f0703e2;

  public static int m3_navigation_subheader_horizontal_padding = 0x7f0703e3;

  public static int m3_navigation_subheader_top_margin = 0x7f0703e4;

  public static int m3_navigation_subheader_vertical_padding = 0x7f0703e5;

  /**
   * The ripple alphas for the default, focused, hovered, pressed and selectable-pressed states are
   * five ids. The mtrl_ ripple alphas split into high and low sets of four instead, so the two
   * families do not line up field for field.
   */
  public static int m3_ripple_default_alpha = 0x7f0703e6;

  public static int m3_ripple_focused_alpha = 0x7f0703e7;

  public static int m3_ripple_hovered_alpha = 0x7f0703e8;

  public static int m3_ripple_pressed_alpha = 0x7f0703e9;

  public static int m3_ripple_selectable_pressed_alpha = 0x7f0703ea;

  public static int m3_searchbar_elevation = 0x7f0703eb;

  public static int m3_searchbar_height = 0x7f0703ec;

  public static int m3_searchbar_margin_horizontal = 0x7f0703ed;

  public static int m3_searchbar_margin_vertical = 0x7f0703ee;

  public static int m3_searchbar_outlined_stroke_width = 0x7f0703ef;

  public static int m3_searchbar_padding_start = 0x7f0703f0;

  public static int m3_searchbar_text_margin_start_no_navigation_icon = 0x7f0703f1;

  public static int m3_searchbar_text_size = 0x7f0703f2;

  public static int m3_searchview_divider_size = 0x7f0703f3;

  public static int m3_searchview_elevation = 0x7f0703f4;

  public static int m3_searchview_height = 0x7f0703f5;

  public static int m3_side_sheet_margin_detached = 0x7f0703f6;

  public static int m3_side_sheet_modal_elevation = 0x7f0703f7;

  public static int m3_side_sheet_standard_elevation = 0x7f0703f8;

  public static int m3_side_sheet_width = 0x7f0703f9;

  public static int m3_simple_item_color_hovered_alpha = 0x7f0703fa;

  public static int m3_simple_item_color_selected_alpha = 0x7f0703fb;

  public static int m3_slider_thumb_elevation = 0x7f0703fc;

  public static int m3_slider_track_icon_padding = 0x7f0703fd;

  public static int m3_small_fab_max_image_size = 0x7f0703fe;

  public static int m3_small_fab_size = 0x7f0703ff;

  public static int m3_snackbar_action_text_color_alpha = 0x7f070400;

  public static int m3_snackbar_margin = 0x7f070401;

  /**
   * Levels 0 through 5 take six consecutive values, 0x7f070402 to 0x7f070407. To pick a level by
   * number, code should switch on the level or index an int array built from the fields rather
   * than add to level0's id. Such an array copies the values when it is built, so a later
   * reassignment of a field would not reach it.
   */
  public static int m3_sys_elevation_level0 = 0x7f070402;

  public static int m3_sys_elevation_level1 = 0x7f070403;

  public static int m3_sys_elevation_level2 = 0x7f070404;

  public static int m3_sys_elevation_level3 = 0x7f070405;

  public static int m3_sys_elevation_level4 = 0x7f070406;

  public static int m3_sys_elevation_level5 = 0x7f070407;

  /**
   * The four control points of each easing curve are declared as x1, x2, y1, y2. Code that walks
   * these ids in numeric order gets both x values before either y value, so anything expecting
   * (x1, y1, x2, y2) must read the fields by name.
   */
  public static int m3_sys_motion_easing_emphasized_accelerate_control_x1 = 0x7f070408;

  public static int m3_sys_motion_easing_emphasized_accelerate_control_x2 = 0x7f070409;

  public static int m3_sys_motion_easing_emphasized_accelerate_control_y1 = 0x7f07040a;

  public static int m3_sys_motion_easing_emphasized_accelerate_control_y2 = 0x7f07040b;

  public static int m3_sys_motion_easing_emphasized_decelerate_control_x1 = 0x7f07040c;

  public static int m3_sys_motion_easing_emphasized_decelerate_control_x2 = 0x7f07040d;

  public static int m3_sys_motion_easing_emphasized_decelerate_control_y1 = 0x7f07040e;

  public static int m3_sys_motion_easing_emphasized_decelerate_control_y2 = 0x7f07040f;

  public static int m3_sys_motion_easing_legacy_accelerate_control_x1 = 0x7f070410;

  public static int m3_sys_motion_easing_legacy_accelerate_control_x2 = 0x7f070411;

  public static int m3_sys_motion_easing_legacy_accelerate_control_y1 = 0x7f070412;

  public static int m3_sys_motion_easing_legacy_accelerate_control_y2 = 0x7f070413;

  public static int m3_sys_motion_easing_legacy_control_x1 = 0x7f070414;

  public static int m3_sys_motion_easing_legacy_control_x2 = 0x7f070415;

  public static int m3_sys_motion_easing_legacy_control_y1 = 0x7f070416;

  public static int m3_sys_motion_easing_legacy_control_y2 = 0x7f070417;

  public static int m3_sys_motion_easing_legacy_decelerate_control_x1 = 0x7f070418;

  public static int m3_sys_motion_easing_legacy_decelerate_control_x2 = 0x7f070419;

  public static int m3_sys_motion_easing_legacy_decelerate_control_y1 = 0x7f07041a;

  public static int m3_sys_motion_easing_legacy_decelerate_control_y2 = 0x7f07041b;

  /**
   * The linear curve also has its own four control-point entries, 0x7f07041c to 0x7f07041f, in the
   * same x1, x2, y1, y2 order as the others.
   */
  public static int m3_sys_motion_easing_linear_control_x1 = 0x7f07041c;

  public static int m3_sys_motion_easing_linear_control_x2 = 0x7f07041d;

  public static int m3_sys_motion_easing_linear_control_y1 = 0x7f07041e;

  public static int m3_sys_motion_easing_linear_control_y2 = 0x7f07041f;

  public static int m3_sys_motion_easing_standard_accelerate_control_x1 = 0x7f070420;

  public static int m3_sys_motion_easing_standard_accelerate_control_x2 = 0x7f070421;

  public static int m3_sys_motion_easing_standard_accelerate_control_y1 = 0x7f070422;

  public static int m3_sys_motion_easing_standard_accelerate_control_y2 = 0x7f070423;

  public static int m3_sys_motion_easing_standard_control_x1 = 0x7f070424;

  public static int m3_sys_motion_easing_standard_control_x2 = 0x7f070425;

  public static int m3_sys_motion_easing_standard_control_y1 = 0x7f070426;

  public static int m3_sys_motion_easing_standard_control_y2 = 0x7f070427;

  public static int m3_sys_motion_easing_standard_decelerate_control_x1 = 0x7f070428;

  public static int m3_sys_motion_easing_standard_decelerate_control_x2 = 0x7f070429;

  public static int m3_sys_motion_easing_standard_decelerate_control_y1 = 0x7f07042a;

  public static int m3_sys_motion_easing_standard_decelerate_control_y2 = 0x7f07042b;

  /**
   * Each spring speed (default, fast, slow) has a damping and a stiffness entry for effects and
   * for spatial motion, four ids per speed. Default fills 0x7f07042c to 0x7f07042f, fast the next
   * four and slow the last four.
   */
  public static int m3_sys_motion_standard_spring_default_effects_damping = 0x7f07042c;

  public static int m3_sys_motion_standard_spring_default_effects_stiffness = 0x7f07042d;

  public static int m3_sys_motion_standard_spring_default_spatial_damping = 0x7f07042e;

  public static int m3_sys_motion_standard_spring_default_spatial_stiffness = 0x7f07042f;

  public static int m3_sys_motion_standard_spring_fast_effects_damping = 0x7f070430;

  public static int m3_sys_motion_standard_spring_fast_effects_stiffness = 0x7f070431;

  public static int m3_sys_motion_standard_spring_fast_spatial_damping = 0x7f070432;

  public static int m3_sys_motion_standard_spring_fast_spatial_stiffness = 0x7f070433;

  public static int m3_sys_motion_standard_spring_slow_effects_damping = 0x7f070434;

  public static int m3_sys_motion_standard_spring_slow_effects_stiffness = 0x7f070435;

  public static int m3_sys_motion_standard_spring_slow_spatial_damping = 0x7f070436;

  public static int m3_sys_motion_standard_spring_slow_spatial_stiffness = 0x7f070437;

  /**
   * Corner values are sorted by name, not by size. extra_extra_large comes first at 0x7f070438,
   * and none sits at 0x7f07043f between medium (0x7f07043e) and small (0x7f070440). Stepping
   * through these ids does not walk the corner scale.
   */
  public static int m3_sys_shape_corner_value_extra_extra_large = 0x7f070438;

  public static int m3_sys_shape_corner_value_extra_large = 0x7f070439;

  public static int m3_sys_shape_corner_value_extra_large_increased = 0x7f07043a;

  public static int m3_sys_shape_corner_value_extra_small = 0x7f07043b;

  public static int m3_sys_shape_corner_value_large = 0x7f07043c;

  public static int m3_sys_shape_corner_value_large_increased = 0x7f07043d;

  public static int m3_sys_shape_corner_value_medium = 0x7f07043e;

  public static int m3_sys_shape_corner_value_none = 0x7f07043f;

  public static int m3_sys_shape_corner_value_small = 0x7f070440;

  /**
   * The system state-layer opacities for dragged, focus, hover and pressed sit apart from the
   * component-specific opacities above, such as the switch or radio entries. A component reading
   * the system value gets a different id from one reading its own.
   */
  public static int m3_sys_state_dragged_state_layer_opacity = 0x7f070441;

  public static int m3_sys_state_focus_state_layer_opacity = 0x7f070442;

  public static int m3_sys_state_hover_state_layer_opacity = 0x7f070443;

  public static int m3_sys_state_pressed_state_layer_opacity = 0x7f070444;

  public static int m3_timepicker_display_stroke_width = 0x7f070445;

  public static int m3_timepicker_window_elevation = 0x7f070446;

  public static int m3_toolbar_text_size_title = 0x7f070447;

  /**
   * Begins the material_ family. Its first entry follows the last m3_ one directly, 0x7f070447
   * then 0x7f070448, with no jump between the prefixes.
   */
  public static int material_bottom_sheet_max_width = 0x7f070448;

  public static int material_clock_display_height = 0x7f070449;

  public static int material_clock_display_padding = 0x7f07044a;

  public static int material_clock_display_width = 0x7f07044b;

  public static int material_clock_face_margin_bottom = 0x7f07044c;

  public static int material_clock_face_margin_top = 0x7f07044d;

  public static int material_clock_hand_center_dot_radius = 0x7f07044e;

  public static int material_clock_hand_padding = 0x7f07044f;

  public static int material_clock_hand_stroke_width = 0x7f070450;

  public static int material_clock_number_text_size = 0x7f070451;

  public static int material_clock_period_toggle_height = 0x7f070452;

  public static int material_clock_period_toggle_horizontal_gap = 0x7f070453;

  public static int material_clock_period_toggle_vertical_gap = 0x7f070454;

  public static int material_clock_period_toggle_width = 0x7f070455;

  /**
   * The overall clock size is a single entry. The display width, display height and face margins
   * above are separate ids, and nothing here ties them to it.
   */
  public static int material_clock_size = 0x7f070456;

  public static int material_cursor_inset = 0x7f070457;

  public static int material_cursor_width = 0x7f070458;

  public static int material_divider_thickness = 0x7f070459;

  public static int material_emphasis_disabled = 0x7f07045a;

  public static int material_emphasis_disabled_background = 0x7f07045b;

  public static int material_emphasis_high_type = 0x7f07045c;

  public static int material_emphasis_medium = 0x7f07045d;

  /**
   * The font_1_3 and font_2_0 names are two sets of filled-text padding ids, top and bottom each.
   * Choosing between the sets is left to the code that reads them.
   */
  public static int material_filled_edittext_font_1_3_padding_bottom = 0x7f07045e;

  public static int material_filled_edittext_font_1_3_padding_top = 0x7f07045f;

  public static int material_filled_edittext_font_2_0_padding_bottom = 0x7f070460;

  public static int material_filled_edittext_font_2_0_padding_top = 0x7f070461;

  public static int material_font_1_3_box_collapsed_padding_top = 0x7f070462;

  public static int material_font_2_0_box_collapsed_padding_top = 0x7f070463;

  public static int material_helper_text_default_padding_top = 0x7f070464;

  public static int material_helper_text_font_1_3_padding_horizontal = 0x7f070465;

  public static int material_helper_text_font_1_3_padding_top = 0x7f070466;

  public static int material_input_text_to_prefix_suffix_padding = 0x7f070467;

  /**
   * Default, max, min and min_width_with_label are four separate ids for text input width. Here
   * max (0x7f070469) also precedes min (0x7f07046a).
   */
  public static int material_textinput_default_width = 0x7f070468;

  public static int material_textinput_max_width = 0x7f070469;

  public static int material_textinput_min_width = 0x7f07046a;

  public static int material_textinput_min_width_with_label = 0x7f07046b;

  public static int material_time_picker_minimum_screen_height = 0x7f07046c;

  /**
   * This is the last material_ entry, at 0x7f07046d. The first mtrl_ entry that follows holds
   * 0x7f0704f2, a jump of 0x85 (133).
   */
  public static int material_time_picker_minimum_screen_width = 0x7f07046d;

  /**
   * The four background insets are sorted bottom, end, start, top, not in the usual start, top,
   * end, bottom order. Code that passes them to a four-argument inset call must read each by name.
   */
  public static int mtrl_alert_dialog_background_inset_bottom = 0x7f0704f2;

  public static int mtrl_alert_dialog_background_inset_end = 0x7f0704f3;

  public static int mtrl_alert_dialog_background_inset_start = 0x7f0704f4;

  public static int mtrl_alert_dialog_background_inset_top = 0x7f0704f5;

  public static int mtrl_alert_dialog_picker_background_inset = 0x7f0704f6;

  public static int mtrl_badge_horizontal_edge_offset = 0x7f0704f7;

  public static int mtrl_badge_long_text_horizontal_padding = 0x7f0704f8;

  public static int mtrl_badge_size = 0x7f0704f9;

  public static int mtrl_badge_text_horizontal_edge_offset = 0x7f0704fa;

  public static int mtrl_badge_text_size = 0x7f0704fb;

  public static int mtrl_badge_toolbar_action_menu_item_horizontal_offset = 0x7f0704fc;

  public static int mtrl_badge_toolbar_action_menu_item_vertical_offset = 0x7f0704fd;

  public static int mtrl_badge_with_text_size = 0x7f0704fe;

  /**
   * This camelCase name sorts before mtrl_bottomappbar_fab_bottom_margin because 'O' (0x4F) comes
   * before '_' (0x5F) in ASCII. Its id, 0x7f0704ff, is one below that entry's.
   */
  public static int mtrl_bottomappbar_fabOffsetEndMode = 0x7f0704ff;

  public static int mtrl_bottomappbar_fab_bottom_margin = 0x7f070500;

  public static int mtrl_bottomappbar_fab_cradle_margin = 0x7f070501;

  public static int mtrl_bottomappbar_fab_cradle_rounded_corner_radius = 0x7f070502;

  public static int mtrl_bottomappbar_fab_cradle_vertical_offset = 0x7f070503;

  public static int mtrl_bottomappbar_height = 0x7f070504;

  public static int mtrl_btn_corner_radius = 0x7f070505;

  public static int mtrl_btn_dialog_btn_min_width = 0x7f070506;

  public static int mtrl_btn_disabled_elevation = 0x7f070507;

  /**
   * The mtrl_btn z entries run disabled_z, focused_z, hovered_z, pressed_z, and the plain
   * mtrl_btn_z comes last at 0x7f07051c. The base value's id is therefore the highest of the five.
   */
  public static int mtrl_btn_disabled_z = 0x7f070508;

  public static int mtrl_btn_elevation = 0x7f070509;

  public static int mtrl_btn_focused_z = 0x7f07050a;

  public static int mtrl_btn_hovered_z = 0x7f07050b;

  public static int mtrl_btn_icon_btn_padding_left = 0x7f07050c;

  public static int mtrl_btn_icon_padding = 0x7f07050d;

  public static int mtrl_btn_inset = 0x7f07050e;

  /**
   * Letter spacing is also held as an entry of this class. As with the alpha names, the field
   * carries no unit, and how the value is read is up to the caller.
   */
  public static int mtrl_btn_letter_spacing = 0x7f07050f;

  public static int mtrl_btn_max_width = 0x7f070510;

  public static int mtrl_btn_padding_bottom = 0x7f070511;

  public static int mtrl_btn_padding_left = 0x7f070512;

  public static int mtrl_btn_padding_right = 0x7f070513;

  public static int mtrl_btn_padding_top = 0x7f070514;

  public static int mtrl_btn_pressed_z = 0x7f070515;

  public static int mtrl_btn_snackbar_margin_horizontal = 0x7f070516;

  public static int mtrl_btn_stroke_size = 0x7f070517;

  public static int mtrl_btn_text_btn_icon_padding = 0x7f070518;

  public static int mtrl_btn_text_btn_padding_left = 0x7f070519;

  public static int mtrl_btn_text_btn_padding_right = 0x7f07051a;

  public static int mtrl_btn_text_size = 0x7f07051b;

  public static int mtrl_btn_z = 0x7f07051c;

  public static int mtrl_calendar_action_confirm_button_min_width = 0x7f07051d;

  public static int mtrl_calendar_action_height = 0x7f07051e;

  public static int mtrl_calendar_action_padding = 0x7f07051f;

  public static int mtrl_calendar_bottom_padding = 0x7f070520;

  public static int mtrl_calendar_content_padding = 0x7f070521;

  /**
   * Day and year cells each have corner, height, horizontal padding, vertical padding and width
   * entries, but their blocks are far apart: day starts at 0x7f070522 and year at 0x7f070541.
   * Matching fields must be found by name.
   */
  public static int mtrl_calendar_day_corner = 0x7f070522;

  public static int mtrl_calendar_day_height = 0x7f070523;

  public static int mtrl_calendar_day_horizontal_padding = 0x7f070524;

  public static int mtrl_calendar_day_today_stroke = 0x7f070525;

  public static int mtrl_calendar_day_vertical_padding = 0x7f070526;

  public static int mtrl_calendar_day_width = 0x7f070527;

  public static int mtrl_calendar_days_of_week_height = 0x7f070528;

  public static int mtrl_calendar_dialog_background_inset = 0x7f070529;

  public static int mtrl_calendar_header_content_padding = 0x7f07052a;

  public static int mtrl_calendar_header_content_padding_fullscreen = 0x7f07052b;

  public static int mtrl_calendar_header_divider_thickness = 0x7f07052c;

  public static int mtrl_calendar_header_height = 0x7f07052d;

  public static int mtrl_calendar_header_height_fullscreen = 0x7f07052e;

  public static int mtrl_calendar_header_selection_line_height = 0x7f07052f;

  public static int mtrl_calendar_header_text_padding = 0x7f070530;

  public static int mtrl_calendar_header_toggle_margin_bottom = 0x7f070531;

  public static int mtrl_calendar_header_toggle_margin_top = 0x7f070532;

  public static int mtrl_calendar_landscape_header_width = 0x7f070533;

  public static int mtrl_calendar_maximum_default_fullscreen_minor_axis = 0x7f070534;

  public static int mtrl_calendar_month_horizontal_padding = 0x7f070535;

  public static int mtrl_calendar_month_vertical_padding = 0x7f070536;

  public static int mtrl_calendar_navigation_bottom_padding = 0x7f070537;

  public static int mtrl_calendar_navigation_height = 0x7f070538;

  public static int mtrl_calendar_navigation_top_padding = 0x7f070539;

  /**
   * The selection and title baseline entries come in normal and _fullscreen pairs. The code that
   * reads them picks which one applies; this class holds no screen mode.
   */
  public static int mtrl_calendar_selection_baseline_to_top_fullscreen = 0x7f07053a;

  public static int mtrl_calendar_selection_text_baseline_to_bottom = 0x7f07053b;

  public static int mtrl_calendar_selection_text_baseline_to_bottom_fullscreen = 0x7f07053c;

  public static int mtrl_calendar_selection_text_baseline_to_top = 0x7f07053d;

  public static int mtrl_calendar_text_input_padding_top = 0x7f07053e;

  public static int mtrl_calendar_title_baseline_to_top = 0x7f07053f;

  public static int mtrl_calendar_title_baseline_to_top_fullscreen = 0x7f070540;

  public static int mtrl_calendar_year_corner = 0x7f070541;

  public static int mtrl_calendar_year_height = 0x7f070542;

  public static int mtrl_calendar_year_horizontal_padding = 0x7f070543;

  public static int mtrl_calendar_year_vertical_padding = 0x7f070544;

  public static int mtrl_calendar_year_width = 0x7f070545;

  public static int mtrl_card_checked_icon_margin = 0x7f070546;

  public static int mtrl_card_checked_icon_size = 0x7f070547;

  public static int mtrl_card_corner_radius = 0x7f070548;

  public static int mtrl_card_dragged_z = 0x7f070549;

  public static int mtrl_card_elevation = 0x7f07054a;

  public static int mtrl_card_spacing = 0x7f07054b;

  public static int mtrl_chip_pressed_translation_z = 0x7f07054c;

  public static int mtrl_chip_text_size = 0x7f07054d;

  public static int mtrl_exposed_dropdown_menu_popup_elevation = 0x7f07054e;

  public static int mtrl_exposed_dropdown_menu_popup_vertical_offset = 0x7f07054f;

  public static int mtrl_exposed_dropdown_menu_popup_vertical_padding = 0x7f070550;

  public static int mtrl_extended_fab_bottom_padding = 0x7f070551;

  public static int mtrl_extended_fab_disabled_elevation = 0x7f070552;

  public static int mtrl_extended_fab_disabled_translation_z = 0x7f070553;

  public static int mtrl_extended_fab_elevation = 0x7f070554;

  public static int mtrl_extended_fab_end_padding = 0x7f070555;

  /**
   * end_padding (0x7f070555) and end_padding_icon (0x7f070556) are separate entries, as are the
   * start pair below. A caller needs both fields to handle extended FABs with and without an icon.
   */
  public static int mtrl_extended_fab_end_padding_icon = 0x7f070556;

  public static int mtrl_extended_fab_icon_size = 0x7f070557;

  public static int mtrl_extended_fab_icon_text_spacing = 0x7f070558;

  public static int mtrl_extended_fab_min_height = 0x7f070559;

  public static int mtrl_extended_fab_min_width = 0x7f07055a;

  public static int mtrl_extended_fab_start_padding = 0x7f07055b;

  public static int mtrl_extended_fab_start_padding_icon = 0x7f07055c;

  public static int mtrl_extended_fab_top_padding = 0x7f07055d;

  public static int mtrl_extended_fab_translation_z_base = 0x7f07055e;

  public static int mtrl_extended_fab_translation_z_hovered_focused = 0x7f07055f;

  public static int mtrl_extended_fab_translation_z_pressed = 0x7f070560;

  public static int mtrl_fab_elevation = 0x7f070561;

  /**
   * mtrl_fab_min_touch_target and mtrl_min_touch_target_size further down are distinct ids,
   * 0x7f070562 and 0x7f07056d. Both look like a minimum touch size, so the name at each call site
   * decides which entry is used.
   */
  public static int mtrl_fab_min_touch_target = 0x7f070562;

  public static int mtrl_fab_translation_z_hovered_focused = 0x7f070563;

  public static int mtrl_fab_translation_z_pressed = 0x7f070564;

  /**
   * The high and low ripple sets each have default, focused, hovered and pressed alphas. High
   * fills 0x7f070565 to 0x7f070568 and low 0x7f070569 to 0x7f07056c, so matching states are four
   * ids apart.
   */
  public static int mtrl_high_ripple_default_alpha = 0x7f070565;

  public static int mtrl_high_ripple_focused_alpha = 0x7f070566;

  public static int mtrl_high_ripple_hovered_alpha = 0x7f070567;

  public static int mtrl_high_ripple_pressed_alpha = 0x7f070568;

  public static int mtrl_low_ripple_default_alpha = 0x7f070569;

  public static int mtrl_low_ripple_focused_alpha = 0x7f07056a;

  public static int mtrl_low_ripple_hovered_alpha = 0x7f07056b;

  public static int mtrl_low_ripple_pressed_alpha = 0x7f07056c;

  public static int mtrl_min_touch_target_size = 0x7f07056d;

  public static int mtrl_navigation_bar_item_default_icon_size = 0x7f07056e;

  public static int mtrl_navigation_bar_item_default_margin = 0x7f07056f;

  public static int mtrl_navigation_elevation = 0x7f070570;

  public static int mtrl_navigation_item_horizontal_padding = 0x7f070571;

  public static int mtrl_navigation_item_icon_padding = 0x7f070572;

  public static int mtrl_navigation_item_icon_size = 0x7f070573;

  public static int mtrl_navigation_item_shape_horizontal_margin = 0x7f070574;

  public static int mtrl_navigation_item_shape_vertical_margin = 0x7f070575;

  public static int mtrl_navigation_rail_active_text_size = 0x7f070576;

  public static int mtrl_navigation_rail_compact_width = 0x7f070577;

  public static int mtrl_navigation_rail_default_width = 0x7f070578;

  public static int mtrl_navigation_rail_elevation = 0x7f070579;

  public static int mtrl_navigation_rail_icon_margin = 0x7f07057a;

  public static int mtrl_navigation_rail_icon_size = 0x7f07057b;

  public static int mtrl_navigation_rail_margin = 0x7f07057c;

  public static int mtrl_navigation_rail_text_bottom_margin = 0x7f07057d;

  public static int mtrl_navigation_rail_text_size = 0x7f07057e;

  /**
   * The plain inset entry comes first, followed by extra_small, medium and small, because a
   * shorter name sorts before names it prefixes. The size entries below follow the same pattern,
   * so the unsuffixed entry opens each group.
   */
  public static int mtrl_progress_circular_inset = 0x7f07057f;

  public static int mtrl_progress_circular_inset_extra_small = 0x7f070580;

  public static int mtrl_progress_circular_inset_medium = 0x7f070581;

  public static int mtrl_progress_circular_inset_small = 0x7f070582;

  public static int mtrl_progress_circular_radius = 0x7f070583;

  public static int mtrl_progress_circular_size = 0x7f070584;

  public static int mtrl_progress_circular_size_extra_small = 0x7f070585;

  public static int mtrl_progress_circular_size_medium = 0x7f070586;

  public static int mtrl_progress_circular_size_small = 0x7f070587;

  /**
   * Track thickness has extra_small, medium and small entries but no unsuffixed circular one. A
   * caller with the plain circular size has to use another entry, such as
   * mtrl_progress_track_thickness.
   */
  public static int mtrl_progress_circular_track_thickness_extra_small = 0x7f070588;

  public static int mtrl_progress_circular_track_thickness_medium = 0x7f070589;

  public static int mtrl_progress_circular_track_thickness_small = 0x7f07058a;

  public static int mtrl_progress_indicator_full_rounded_corner_radius = 0x7f07058b;

  public static int mtrl_progress_track_thickness = 0x7f07058c;

  /**
   * The large, medium and small component corner sizes are sorted by name, giving 0x7f07058d for
   * large and 0x7f07058f for small. Ids again say nothing about which corner is bigger.
   */
  public static int mtrl_shape_corner_size_large_component = 0x7f07058d;

  public static int mtrl_shape_corner_size_medium_component = 0x7f07058e;

  public static int mtrl_shape_corner_size_small_component = 0x7f07058f;

  /**
   * The slider entries cover halo, label, thumb, tick and track sizes as separate ids. Related
   * pairs, such as thumb radius (0x7f070595) and thumb elevation (0x7f070594), are not kept
   * together in any set order.
   */
  public static int mtrl_slider_halo_radius = 0x7f070590;

  public static int mtrl_slider_label_padding = 0x7f070591;

  public static int mtrl_slider_label_radius = 0x7f070592;

  public static int mtrl_slider_label_square_side = 0x7f070593;

  public static int mtrl_slider_thumb_elevation = 0x7f070594;

  public static int mtrl_slider_thumb_radius = 0x7f070595;

  public static int mtrl_slider_tick_min_spacing = 0x7f070596;

  public static int mtrl_slider_tick_radius = 0x7f070597;

  public static int mtrl_slider_track_height = 0x7f070598;

  public static int mtrl_slider_track_side_padding = 0x7f070599;

  public static int mtrl_slider_widget_height = 0x7f07059a;

  public static int mtrl_snackbar_action_text_color_alpha = 0x7f07059b;

  public static int mtrl_snackbar_background_corner_radius = 0x7f07059c;

  public static int mtrl_snackbar_background_overlay_color_alpha = 0x7f07059d;

  public static int mtrl_snackbar_margin = 0x7f07059e;

  public static int mtrl_snackbar_message_margin_horizontal = 0x7f07059f;

  public static int mtrl_snackbar_padding_horizontal = 0x7f0705a0;

  public static int mtrl_switch_text_padding = 0x7f0705a1;

  public static int mtrl_switch_thumb_elevation = 0x7f0705a2;

  public static int mtrl_switch_thumb_icon_size = 0x7f0705a3;

  public static int mtrl_switch_thumb_size = 0x7f0705a4;

  public static int mtrl_switch_track_height = 0x7f0705a5;

  public static int mtrl_switch_track_width = 0x7f0705a6;

  /**
   * Corner radius medium (0x7f0705a7) and small (0x7f0705a8) are adjacent, as are the default and
   * focused stroke widths further on. Each state or size needs its own field read.
   */
  public static int mtrl_textinput_box_corner_radius_medium = 0x7f0705a7;

  public static int mtrl_textinput_box_corner_radius_small = 0x7f0705a8;

  public static int mtrl_textinput_box_label_cutout_padding = 0x7f0705a9;

  public static int mtrl_textinput_box_stroke_width_default = 0x7f0705aa;

  public static int mtrl_textinput_box_stroke_width_focused = 0x7f0705ab;

  public static int mtrl_textinput_counter_margin_start = 0x7f0705ac;

  public static int mtrl_textinput_end_icon_margin_start = 0x7f0705ad;

  public static int mtrl_textinput_outline_box_expanded_padding = 0x7f0705ae;

  public static int mtrl_textinput_start_icon_margin_end = 0x7f0705af;

  public static int mtrl_toolbar_default_height = 0x7f0705b0;

  /**
   * The tooltip names use camelCase (arrowSize, cornerSize, minHeight, minWidth) unlike most
   * fields, but they still sort by plain character order. They are referenced exactly as spelled.
   */
  public static int mtrl_tooltip_arrowSize = 0x7f0705b1;

  public static int mtrl_tooltip_cornerSize = 0x7f0705b2;

  public static int mtrl_tooltip_minHeight = 0x7f0705b3;

  public static int mtrl_tooltip_minWidth = 0x7f0705b4;

  public static int mtrl_tooltip_padding = 0x7f0705b5;

  /**
   * This is the last field, at 0x7f0705b6, the highest value in the class. Its name is followed
   * like any other, and nothing after it ends or sizes the set.
   */
  public static int mtrl_transition_shared_axis_slide_distance = 0x7f0705b6;

  /**
   * The private empty constructor is the only constructor, so no instance can be created outside
   * this class. Together with final on the class, this leaves the static fields as the only way to
   * use it.
   */
  private R$dimen() {}
}
