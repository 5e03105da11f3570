/*
 * Holds a flat table of named int identifiers, one public static final field per name, so other
 * code can refer to a number by its name. Most fields get their value inline as compile-time
 * constants, so classes that read them copy the number into their own code. Four are left blank
 * and filled in by the static block at the end, so reads of those go through this class at run
 * time. Every value shares the upper 16 bits 0x7f08, and the values rise in declaration order with
 * gaps between some neighbours. There are no methods, and nothing changes after class
 * initialization.
 */
package app.ui.drawable;

/**
 * Only static fields are declared, so callers read them by name, as in
 * DrawableIds.abc_vector_test.
 */
public final class DrawableIds
{
  /**
   * The low 16 bits start at 0x0012 here and rise by one per field through 0x0067 at
   * abc_vector_test, giving 86 fields for 86 values. An entry added within this run must keep that
   * order and must not reuse an existing number, because two fields with the same value could not
   * be told apart by code that compares or switches on them.
   */
  public static final int abc_ab_share_pack_mtrl_alpha          = 0x7f080012;
  public static final int abc_action_bar_item_background_material = 0x7f080013;
  public static final int abc_btn_borderless_material           = 0x7f080014;
  public static final int abc_btn_check_material                = 0x7f080015;
  public static final int abc_btn_check_material_anim           = 0x7f080016;
  public static final int abc_btn_check_to_on_mtrl_000          = 0x7f080017;
  public static final int abc_btn_check_to_on_mtrl_015          = 0x7f080018;
  public static final int abc_btn_colored_material              = 0x7f080019;
  public static final int abc_btn_default_mtrl_shape            = 0x7f08001a;
  public static final int abc_btn_radio_material                = 0x7f08001b;
  public static final int abc_btn_radio_material_anim           = 0x7f08001c;
  public static final int abc_btn_radio_to_on_mtrl_000          = 0x7f08001d;
  public static final int abc_btn_radio_to_on_mtrl_015          = 0x7f08001e;
  public static final int abc_btn_switch_to_on_mtrl_00001       = 0x7f08001f;
  public static final int abc_btn_switch_to_on_mtrl_00012       = 0x7f080020;
  public static final int abc_cab_background_internal_bg        = 0x7f080021;
  public static final int abc_cab_background_top_material       = 0x7f080022;
  public static final int abc_cab_background_top_mtrl_alpha     = 0x7f080023;
  public static final int abc_control_background_material       = 0x7f080024;
  public static final int abc_dialog_material_background        = 0x7f080025;
  public static final int abc_edit_text_material                = 0x7f080026;
  public static final int abc_ic_ab_back_material               = 0x7f080027;
  public static final int abc_ic_arrow_drop_right_black_24dp    = 0x7f080028;
  public static final int abc_ic_clear_material                 = 0x7f080029;
  public static final int abc_ic_commit_search_api_mtrl_alpha   = 0x7f08002a;
  public static final int abc_ic_go_search_api_material         = 0x7f08002b;
  public static final int abc_ic_menu_copy_mtrl_am_alpha        = 0x7f08002c;
  public static final int abc_ic_menu_cut_mtrl_alpha            = 0x7f08002d;
  public static final int abc_ic_menu_overflow_material         = 0x7f08002e;
  public static final int abc_ic_menu_paste_mtrl_am_alpha       = 0x7f08002f;
  public static final int abc_ic_menu_selectall_mtrl_alpha      = 0x7f080030;
  public static final int abc_ic_menu_share_mtrl_alpha          = 0x7f080031;
  public static final int abc_ic_search_api_material            = 0x7f080032;
  public static final int abc_ic_star_black_16dp                = 0x7f080033;
  public static final int abc_ic_star_black_36dp                = 0x7f080034;
  public static final int abc_ic_star_black_48dp                = 0x7f080035;
  public static final int abc_ic_star_half_black_16dp           = 0x7f080036;
  public static final int abc_ic_star_half_black_36dp           = 0x7f080037;
  public static final int abc_ic_star_half_black_48dp           = 0x7f080038;
  public static final int abc_ic_voice_search_api_material      = 0x7f080039;
  public static final int abc_item_background_holo_dark         = 0x7f08003a;
  public static final int abc_item_background_holo_light        = 0x7f08003b;
  public static final int abc_list_divider_material             = 0x7f08003c;
  public static final int abc_list_divider_mtrl_alpha           = 0x7f08003d;
  public static final int abc_list_focused_holo                 = 0x7f08003e;
  public static final int abc_list_longpressed_holo             = 0x7f08003f;
  public static final int abc_list_pressed_holo_dark            = 0x7f080040;
  public static final int abc_list_pressed_holo_light           = 0x7f080041;
  public static final int abc_list_selector_background_transition_holo_dark = 0x7f080042;
  public static final int abc_list_selector_background_transition_holo_light = 0x7f080043;
  public static final int abc_list_selector_disabled_holo_dark  = 0x7f080044;
  public static final int abc_list_selector_disabled_holo_light = 0x7f080045;
  public static final int abc_list_selector_holo_dark           = 0x7f080046;
  public static final int abc_list_selector_holo_light          = 0x7f080047;
  public static final int abc_menu_hardkey_panel_mtrl_mult      = 0x7f080048;
  public static final int abc_popup_background_mtrl_mult        = 0x7f080049;
  public static final int abc_ratingbar_indicator_material      = 0x7f08004a;
  public static final int abc_ratingbar_material                = 0x7f08004b;
  public static final int abc_ratingbar_small_material          = 0x7f08004c;
  public static final int abc_scrubber_control_off_mtrl_alpha   = 0x7f08004d;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f08004e;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f08004f;
  public static final int abc_scrubber_primary_mtrl_alpha       = 0x7f080050;
  public static final int abc_scrubber_track_mtrl_alpha         = 0x7f080051;
  public static final int abc_seekbar_thumb_material            = 0x7f080052;
  public static final int abc_seekbar_tick_mark_material        = 0x7f080053;
  public static final int abc_seekbar_track_material            = 0x7f080054;
  public static final int abc_spinner_mtrl_am_alpha             = 0x7f080055;
  public static final int abc_spinner_textfield_background_material = 0x7f080056;
  public static final int abc_switch_thumb_material             = 0x7f080057;
  public static final int abc_switch_track_mtrl_alpha           = 0x7f080058;
  public static final int abc_tab_indicator_material            = 0x7f080059;
  public static final int abc_tab_indicator_mtrl_alpha          = 0x7f08005a;
  public static final int abc_text_cursor_material              = 0x7f08005b;
  public static final int abc_text_select_handle_left_mtrl_dark = 0x7f08005c;
  public static final int abc_text_select_handle_left_mtrl_light = 0x7f08005d;
  public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f08005e;
  public static final int abc_text_select_handle_middle_mtrl_light = 0x7f08005f;
  public static final int abc_text_select_handle_right_mtrl_dark = 0x7f080060;
  public static final int abc_text_select_handle_right_mtrl_light = 0x7f080061;
  public static final int abc_textfield_activated_mtrl_alpha    = 0x7f080062;
  public static final int abc_textfield_default_mtrl_alpha      = 0x7f080063;
  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080064;
  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080065;
  public static final int abc_textfield_search_material         = 0x7f080066;
  public static final int abc_vector_test                       = 0x7f080067;
  /**
   * Numbering jumps from 0x7f080067 to 0x7f08006b here, and again from 0x7f08006c to 0x7f080078
   * below. No field in this class holds the skipped values, so a search by one of them finds no
   * name here.
   */
  public static final int avd_hide_password                     = 0x7f08006b;
  public static final int avd_show_password                     = 0x7f08006c;
  /**
   * 0x7f080078 through 0x7f08007f are consecutive again, giving eight fields for eight values.
   */
  public static final int btn_checkbox_checked_mtrl             = 0x7f080078;
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080079;
  public static final int btn_checkbox_unchecked_mtrl           = 0x7f08007a;
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f08007b;
  public static final int btn_radio_off_mtrl                    = 0x7f08007c;
  public static final int btn_radio_off_to_on_mtrl_animation    = 0x7f08007d;
  public static final int btn_radio_on_mtrl                     = 0x7f08007e;
  public static final int btn_radio_on_to_off_mtrl_animation    = 0x7f08007f;
  /**
   * Jumps from 0x7f08007f to 0x7f0800cd, and the next values run unbroken up to 0x7f0800d2.
   */
  public static final int design_bottom_navigation_item_background = 0x7f0800cd;
  public static final int design_fab_background                 = 0x7f0800ce;
  public static final int design_ic_visibility                  = 0x7f0800cf;
  public static final int design_ic_visibility_off              = 0x7f0800d0;
  /**
   * Declared without an initializer, so this is a blank final rather than a compile-time constant.
   * It cannot be a case label in a switch, and callers read it through this class at run time
   * instead of inlining the number. The static block sets it to 0x7f0800d1, the one slot between
   * 0x7f0800d0 and 0x7f0800d2, so the ascending order still holds.
   */
  public static final int design_password_eye;
  public static final int design_snackbar_background            = 0x7f0800d2;
  /**
   * From here the gaps widen: 0x7f0800e5, then 0x7f08010e, then 0x7f080199, with no field for the
   * values in between.
   */
  public static final int ic_clock_black_24dp                   = 0x7f0800e5;
  public static final int ic_keyboard_black_24dp                = 0x7f08010e;
  public static final int ic_mtrl_checked_circle                = 0x7f080199;
  public static final int ic_mtrl_chip_checked_black            = 0x7f08019a;
  public static final int ic_mtrl_chip_checked_circle           = 0x7f08019b;
  public static final int ic_mtrl_chip_close_circle              = 0x7f08019c;
  /**
   * 0x7f0801b2 through 0x7f0801bb give ten consecutive values for the ten fields of this run.
   */
  public static final int material_cursor_drawable              = 0x7f0801b2;
  public static final int material_ic_calendar_black_24dp       = 0x7f0801b3;
  public static final int material_ic_clear_black_24dp          = 0x7f0801b4;
  public static final int material_ic_edit_black_24dp           = 0x7f0801b5;
  public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f0801b6;
  public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f0801b7;
  public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f0801b8;
  public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f0801b9;
  public static final int material_ic_menu_arrow_down_black_24dp = 0x7f0801ba;
  public static final int material_ic_menu_arrow_up_black_24dp  = 0x7f0801bb;
  public static final int mtrl_dialog_background                = 0x7f0801e5;
  /**
   * A blank final like design_password_eye. The static block assigns 0x7f0801e6, filling the slot
   * between 0x7f0801e5 above and 0x7f0801e7 below.
   */
  public static final int mtrl_dropdown_arrow;
  public static final int mtrl_ic_arrow_drop_down               = 0x7f0801e7;
  public static final int mtrl_ic_arrow_drop_up                 = 0x7f0801e8;
  /**
   * Also blank. The static block assigns 0x7f0801e9, which sits between 0x7f0801e8 and 0x7f0801ea.
   */
  public static final int mtrl_ic_cancel;
  public static final int mtrl_ic_error                         = 0x7f0801ea;
  public static final int mtrl_popupmenu_background             = 0x7f0801eb;
  public static final int mtrl_popupmenu_background_dark        = 0x7f0801ec;
  public static final int mtrl_tabs_default_indicator           = 0x7f0801ed;
  /**
   * A blank final that the static block sets to 0x7f0801ee, after 0x7f0801ed and before
   * 0x7f0801ef.
   */
  public static final int navigation_empty_icon;
  public static final int notification_action_background        = 0x7f0801ef;
  public static final int notification_bg                       = 0x7f0801f0;
  public static final int notification_bg_low                   = 0x7f0801f1;
  public static final int notification_bg_low_normal            = 0x7f0801f2;
  public static final int notification_bg_low_pressed           = 0x7f0801f3;
  public static final int notification_bg_normal                = 0x7f0801f4;
  public static final int notification_bg_normal_pressed        = 0x7f0801f5;
  /**
   * 0x7f0801f7 comes straight after 0x7f0801f5 in this list, and 0x7f0801f6 has no field.
   */
  public static final int notification_icon_background           = 0x7f0801f7;
  public static final int notification_template_icon_bg         = 0x7f0801f8;
  public static final int notification_template_icon_low_bg     = 0x7f0801f9;
  public static final int notification_tile_bg                  = 0x7f0801fa;
  public static final int notify_panel_notification_icon_bg     = 0x7f0801fb;
  /**
   * The list ends with 0x7f080227, 0x7f080229 and 0x7f08022a, and 0x7f080228 has no name here.
   */
  public static final int test_custom_background                = 0x7f080227;
  public static final int tooltip_frame_dark                    = 0x7f080229;
  public static final int tooltip_frame_light                   = 0x7f08022a;

  /**
   * Runs once when the class is initialized. Reading any of the four blank finals triggers that
   * initialization, but reading an inline constant does not. Each blank final must be assigned
   * exactly once in this block, or the class does not compile, so a new blank field needs its own
   * assignment here.
   */
  static
  {
    design_password_eye                                         = 0x7f0800d1;
    mtrl_dropdown_arrow                                         = 0x7f0801e6;
    mtrl_ic_cancel                                              = 0x7f0801e9;
    navigation_empty_icon                                       = 0x7f0801ee;
  }
}
