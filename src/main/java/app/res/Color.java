/*
 * Maps names of color entries to int numbers that callers read as static fields; no method or
 * shared state is involved. Every value has 0x7f06 as its upper half, and the values rise in the
 * same order as the names, which are sorted by character code. Most fields take their number in
 * the declaration and are constant expressions. Four are blank finals that the static block at the
 * end assigns once, during class initialization, before any reader sees them.
 */
package app.res;

/**
 * Final, so it cannot be subclassed; it keeps the implicit public no-argument constructor, though
 * an instance would carry no fields of its own.
 */
public final class Color {
  /**
   * A field initialized with a literal like this is a constant expression, so Java copies
   * 0x7f060006 into every class that reads it; changing the number means recompiling those readers
   * too.
   */
  public static final int abc_background_cache_hint_selector_material_dark = 0x7f060006;

  /**
   * The dark and light variants sort next to each other by name and here take adjacent numbers,
   * 0x7f060006 and 0x7f060007.
   */
  public static final int abc_background_cache_hint_selector_material_light = 0x7f060007;

  public static final int abc_btn_colored_borderless_text_material = 0x7f060008;

  public static final int abc_btn_colored_text_material = 0x7f060009;

  public static final int abc_color_highlight_material = 0x7f06000a;

  public static final int abc_decor_view_status_guard = 0x7f06000b;

  public static final int abc_decor_view_status_guard_light = 0x7f06000c;

  public static final int abc_hint_foreground_material_dark = 0x7f06000d;

  public static final int abc_hint_foreground_material_light = 0x7f06000e;

  public static final int abc_primary_text_disable_only_material_dark = 0x7f06000f;

  public static final int abc_primary_text_disable_only_material_light = 0x7f060010;

  public static final int abc_primary_text_material_dark = 0x7f060011;

  public static final int abc_primary_text_material_light = 0x7f060012;

  public static final int abc_search_url_text = 0x7f060013;

  public static final int abc_search_url_text_normal = 0x7f060014;

  public static final int abc_search_url_text_pressed = 0x7f060015;

  public static final int abc_search_url_text_selected = 0x7f060016;

  public static final int abc_secondary_text_material_dark = 0x7f060017;

  public static final int abc_secondary_text_material_light = 0x7f060018;

  public static final int abc_tint_btn_checkable = 0x7f060019;

  public static final int abc_tint_default = 0x7f06001a;

  public static final int abc_tint_edittext = 0x7f06001b;

  public static final int abc_tint_seek_thumb = 0x7f06001c;

  public static final int abc_tint_spinner = 0x7f06001d;

  public static final int abc_tint_switch_track = 0x7f06001e;

  public static final int accent_material_dark = 0x7f06001f;

  public static final int accent_material_light = 0x7f060020;

  public static final int androidx_core_ripple_material_light = 0x7f060021;

  public static final int androidx_core_secondary_text_default_material_light = 0x7f060022;

  public static final int background_floating_material_dark = 0x7f060023;

  public static final int background_floating_material_light = 0x7f060024;

  public static final int background_material_dark = 0x7f060025;

  public static final int background_material_light = 0x7f060026;

  public static final int bright_foreground_disabled_material_dark = 0x7f060027;

  public static final int bright_foreground_disabled_material_light = 0x7f060028;

  public static final int bright_foreground_inverse_material_dark = 0x7f060029;

  public static final int bright_foreground_inverse_material_light = 0x7f06002a;

  public static final int bright_foreground_material_dark = 0x7f06002b;

  public static final int bright_foreground_material_light = 0x7f06002c;

  public static final int button_material_dark = 0x7f06002d;

  public static final int button_material_light = 0x7f06002e;

  /**
   * Blank final that gets 0x7f060059 only in the static block, so it is not a constant expression:
   * it cannot be a switch case label or an annotation value, and readers load it at run time
   * instead of inlining it.
   */
  public static final int defaultTextColor;

  /**
   * From button_material_light at 0x7f06002e to defaultTextColor at 0x7f060059 the number jumps by
   * 43, and from there to this field's 0x7f060080 by 39, so neighbouring fields do not in general
   * differ by one.
   */
  public static final int dim_foreground_disabled_material_dark = 0x7f060080;

  public static final int dim_foreground_disabled_material_light = 0x7f060081;

  public static final int dim_foreground_material_dark = 0x7f060082;

  public static final int dim_foreground_material_light = 0x7f060083;

  /**
   * Receives 0x7f060084 in the static block, one below error_color_material_dark at 0x7f060085;
   * errorColor sorts first because uppercase C has a lower character code than the underscore.
   */
  public static final int errorColor;

  public static final int error_color_material_dark = 0x7f060085;

  public static final int error_color_material_light = 0x7f060086;

  public static final int foreground_material_dark = 0x7f060087;

  public static final int foreground_material_light = 0x7f060088;

  public static final int highlighted_text_material_dark = 0x7f06008e;

  public static final int highlighted_text_material_light = 0x7f06008f;

  /**
   * Gets 0x7f060090 from the static block, between highlighted_text_material_light at 0x7f06008f
   * and material_blue_grey_800 at 0x7f06009a.
   */
  public static final int infoColor;

  public static final int material_blue_grey_800 = 0x7f06009a;

  public static final int material_blue_grey_900 = 0x7f06009b;

  public static final int material_blue_grey_950 = 0x7f06009c;

  public static final int material_deep_teal_200 = 0x7f06009e;

  public static final int material_deep_teal_500 = 0x7f06009f;

  public static final int material_grey_100 = 0x7f0600a0;

  public static final int material_grey_300 = 0x7f0600a1;

  public static final int material_grey_50 = 0x7f0600a2;

  public static final int material_grey_600 = 0x7f0600a3;

  public static final int material_grey_800 = 0x7f0600a4;

  public static final int material_grey_850 = 0x7f0600a5;

  public static final int material_grey_900 = 0x7f0600a6;

  /**
   * Like warningColor, but unlike defaultTextColor, errorColor, infoColor and successColor, this
   * name ending in Color is set in its declaration, so its number is inlined into readers.
   */
  public static final int normalColor = 0x7f060121;

  public static final int notification_action_color_filter = 0x7f060122;

  public static final int notification_icon_bg_color = 0x7f060123;

  public static final int primary_dark_material_dark = 0x7f060127;

  public static final int primary_dark_material_light = 0x7f060128;

  public static final int primary_material_dark = 0x7f060129;

  public static final int primary_material_light = 0x7f06012a;

  public static final int primary_text_default_material_dark = 0x7f06012b;

  public static final int primary_text_default_material_light = 0x7f06012c;

  public static final int primary_text_disabled_material_dark = 0x7f06012d;

  public static final int primary_text_disabled_material_light = 0x7f06012e;

  public static final int ripple_material_dark = 0x7f060130;

  public static final int ripple_material_light = 0x7f060131;

  public static final int secondary_text_default_material_dark = 0x7f060132;

  public static final int secondary_text_default_material_light = 0x7f060133;

  public static final int secondary_text_disabled_material_dark = 0x7f060134;

  public static final int secondary_text_disabled_material_light = 0x7f060135;

  /**
   * Blank final that the static block sets to 0x7f060136, between the 0x7f060135 and 0x7f060137
   * held by the fields around it.
   */
  public static final int successColor;

  public static final int switch_thumb_disabled_material_dark = 0x7f060137;

  public static final int switch_thumb_disabled_material_light = 0x7f060138;

  public static final int switch_thumb_material_dark = 0x7f060139;

  public static final int switch_thumb_material_light = 0x7f06013a;

  public static final int switch_thumb_normal_material_dark = 0x7f06013b;

  public static final int switch_thumb_normal_material_light = 0x7f06013c;

  public static final int tooltip_background_dark = 0x7f06013f;

  public static final int tooltip_background_light = 0x7f060140;

  /**
   * Highest number in the class; earlier ranges skip some values, such as 0x7f06009d between
   * material_blue_grey_950 and material_deep_teal_200.
   */
  public static final int warningColor = 0x7f060141;

  static {
    // Java requires each of the four blank finals to be assigned exactly once in here, so dropping
    // or duplicating a line fails to compile. None of these lines reads another field, so their
    // order has no effect.
    defaultTextColor = 0x7f060059;
    errorColor = 0x7f060084;
    infoColor = 0x7f060090;
    successColor = 0x7f060136;
  }
}
