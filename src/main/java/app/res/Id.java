/*
 * Maps names of id entries to int numbers for callers to read as static fields; the class holds no
 * methods or mutable state. All values begin with 0x7f0a and ascend in the order of the declared
 * names, compared by character code. Digits and uppercase letters sort before the underscore, and
 * multi-digit suffixes sort as text. Two blank finals, toast_icon and toast_text, get their
 * numbers in the static block at the end; the rest are constant expressions set in place.
 */
package app.res;

/**
 * Final with only the implicit public constructor, so it cannot be extended, and its instances
 * would hold nothing.
 */
public final class Id {
  /**
   * Sits at 0x7f0a000f, just before the 32 accessibility_custom_action_ fields, which fill
   * 0x7f0a0010 through 0x7f0a002f.
   */
  public static final int accessibility_action_clickable_span = 0x7f0a000f;

  public static final int accessibility_custom_action_0 = 0x7f0a0010;

  public static final int accessibility_custom_action_1 = 0x7f0a0011;

  /**
   * Because names compare as text, _10 at 0x7f0a0012 comes right after _1 at 0x7f0a0011. Adding n
   * to 0x7f0a0010 therefore does not find action n: for n = 2 it gives 0x7f0a0012, which is _10,
   * while _2 is 0x7f0a001c.
   */
  public static final int accessibility_custom_action_10 = 0x7f0a0012;

  public static final int accessibility_custom_action_11 = 0x7f0a0013;

  public static final int accessibility_custom_action_12 = 0x7f0a0014;

  public static final int accessibility_custom_action_13 = 0x7f0a0015;

  public static final int accessibility_custom_action_14 = 0x7f0a0016;

  public static final int accessibility_custom_action_15 = 0x7f0a0017;

  public static final int accessibility_custom_action_16 = 0x7f0a0018;

  public static final int accessibility_custom_action_17 = 0x7f0a0019;

  public static final int accessibility_custom_action_18 = 0x7f0a001a;

  public static final int accessibility_custom_action_19 = 0x7f0a001b;

  /**
   * _2 follows _19 (0x7f0a001b) with 0x7f0a001c, and _20 to _29 come next.
   */
  public static final int accessibility_custom_action_2 = 0x7f0a001c;

  public static final int accessibility_custom_action_20 = 0x7f0a001d;

  public static final int accessibility_custom_action_21 = 0x7f0a001e;

  public static final int accessibility_custom_action_22 = 0x7f0a001f;

  public static final int accessibility_custom_action_23 = 0x7f0a0020;

  public static final int accessibility_custom_action_24 = 0x7f0a0021;

  public static final int accessibility_custom_action_25 = 0x7f0a0022;

  public static final int accessibility_custom_action_26 = 0x7f0a0023;

  public static final int accessibility_custom_action_27 = 0x7f0a0024;

  public static final int accessibility_custom_action_28 = 0x7f0a0025;

  public static final int accessibility_custom_action_29 = 0x7f0a0026;

  /**
   * Likewise, _3 takes 0x7f0a0027 only after _29, and _30 and _31 come before _4 at 0x7f0a002a.
   */
  public static final int accessibility_custom_action_3 = 0x7f0a0027;

  public static final int accessibility_custom_action_30 = 0x7f0a0028;

  public static final int accessibility_custom_action_31 = 0x7f0a0029;

  public static final int accessibility_custom_action_4 = 0x7f0a002a;

  public static final int accessibility_custom_action_5 = 0x7f0a002b;

  public static final int accessibility_custom_action_6 = 0x7f0a002c;

  public static final int accessibility_custom_action_7 = 0x7f0a002d;

  public static final int accessibility_custom_action_8 = 0x7f0a002e;

  /**
   * Last custom action, at 0x7f0a002f; action_bar at 0x7f0a0033 is four higher, so the id numbers
   * have gaps.
   */
  public static final int accessibility_custom_action_9 = 0x7f0a002f;

  public static final int action_bar = 0x7f0a0033;

  public static final int action_bar_activity_content = 0x7f0a0034;

  public static final int action_bar_container = 0x7f0a0035;

  public static final int action_bar_root = 0x7f0a0036;

  public static final int action_bar_spinner = 0x7f0a0037;

  public static final int action_bar_subtitle = 0x7f0a0038;

  public static final int action_bar_title = 0x7f0a0039;

  public static final int action_container = 0x7f0a003a;

  public static final int action_context_bar = 0x7f0a003b;

  public static final int action_divider = 0x7f0a003c;

  /**
   * Between action_divider at 0x7f0a003c and this field at 0x7f0a003f two numbers are skipped, and
   * five more are skipped between action_mode_close_button at 0x7f0a0044 and action_text at
   * 0x7f0a004a.
   */
  public static final int action_image = 0x7f0a003f;

  public static final int action_menu_divider = 0x7f0a0040;

  public static final int action_menu_presenter = 0x7f0a0041;

  public static final int action_mode_bar = 0x7f0a0042;

  public static final int action_mode_bar_stub = 0x7f0a0043;

  public static final int action_mode_close_button = 0x7f0a0044;

  public static final int action_text = 0x7f0a004a;

  /**
   * actions follows action_text because the underscore sorts below the letter s.
   */
  public static final int actions = 0x7f0a004b;

  public static final int activity_chooser_view_content = 0x7f0a004c;

  public static final int add = 0x7f0a0054;

  public static final int alertTitle = 0x7f0a0057;

  public static final int async = 0x7f0a005e;

  public static final int blocking = 0x7f0a0076;

  public static final int buttonPanel = 0x7f0a007b;

  public static final int checkbox = 0x7f0a0097;

  public static final int checked = 0x7f0a0098;

  public static final int chronometer = 0x7f0a009e;

  public static final int content = 0x7f0a00ab;

  public static final int contentPanel = 0x7f0a00ac;

  public static final int custom = 0x7f0a00b2;

  public static final int customPanel = 0x7f0a00b3;

  public static final int decor_content_parent = 0x7f0a00b9;

  public static final int default_activity_button = 0x7f0a00ba;

  public static final int dialog_button = 0x7f0a00c2;

  public static final int edit_query = 0x7f0a00d5;

  public static final int expand_activities_button = 0x7f0a00df;

  public static final int expanded_menu = 0x7f0a00e1;

  public static final int forever = 0x7f0a00f4;

  public static final int group_divider = 0x7f0a00fc;

  public static final int home = 0x7f0a0103;

  public static final int icon = 0x7f0a0107;

  public static final int icon_group = 0x7f0a0108;

  public static final int image = 0x7f0a010e;

  public static final int info = 0x7f0a0110;

  public static final int italic = 0x7f0a0113;

  public static final int line1 = 0x7f0a013e;

  /**
   * line1 and line3 hold neighbouring numbers, 0x7f0a013e and 0x7f0a013f, as no line2 field sits
   * between them.
   */
  public static final int line3 = 0x7f0a013f;

  /**
   * listMode at 0x7f0a0141 precedes list_item at 0x7f0a0142 because uppercase M sorts below the
   * underscore.
   */
  public static final int listMode = 0x7f0a0141;

  public static final int list_item = 0x7f0a0142;

  public static final int message = 0x7f0a0194;

  public static final int multiply = 0x7f0a01e9;

  public static final int none = 0x7f0a01ed;

  public static final int normal = 0x7f0a01ee;

  public static final int notification_background = 0x7f0a01ef;

  public static final int notification_main_column = 0x7f0a01f0;

  public static final int notification_main_column_container = 0x7f0a01f1;

  public static final int off = 0x7f0a01f2;

  public static final int on = 0x7f0a01f3;

  public static final int parentPanel = 0x7f0a01f9;

  public static final int progress_circular = 0x7f0a0205;

  public static final int progress_horizontal = 0x7f0a0206;

  public static final int radio = 0x7f0a0209;

  public static final int right_icon = 0x7f0a020f;

  public static final int right_side = 0x7f0a0210;

  public static final int screen = 0x7f0a0238;

  public static final int scrollIndicatorDown = 0x7f0a023a;

  public static final int scrollIndicatorUp = 0x7f0a023b;

  public static final int scrollView = 0x7f0a023c;

  public static final int search_badge = 0x7f0a023e;

  public static final int search_bar = 0x7f0a023f;

  public static final int search_button = 0x7f0a0240;

  public static final int search_close_btn = 0x7f0a0241;

  public static final int search_edit_frame = 0x7f0a0242;

  public static final int search_go_btn = 0x7f0a0243;

  public static final int search_mag_icon = 0x7f0a0244;

  public static final int search_plate = 0x7f0a0245;

  public static final int search_src_text = 0x7f0a0246;

  public static final int search_voice_btn = 0x7f0a0247;

  public static final int select_dialog_listview = 0x7f0a024a;

  public static final int shortcut = 0x7f0a024d;

  public static final int spacer = 0x7f0a025b;

  public static final int split_action_bar = 0x7f0a025d;

  public static final int src_atop = 0x7f0a0261;

  public static final int src_in = 0x7f0a0262;

  public static final int src_over = 0x7f0a0263;

  public static final int submenuarrow = 0x7f0a0272;

  public static final int submit_area = 0x7f0a0273;

  public static final int tabMode = 0x7f0a0277;

  public static final int tag_accessibility_actions = 0x7f0a0279;

  public static final int tag_accessibility_clickable_spans = 0x7f0a027a;

  public static final int tag_accessibility_heading = 0x7f0a027b;

  public static final int tag_accessibility_pane_title = 0x7f0a027c;

  public static final int tag_screen_reader_focusable = 0x7f0a027d;

  public static final int tag_transition_group = 0x7f0a027e;

  public static final int tag_unhandled_key_event_manager = 0x7f0a027f;

  public static final int tag_unhandled_key_listeners = 0x7f0a0280;

  public static final int text = 0x7f0a0286;

  public static final int text2 = 0x7f0a0287;

  /**
   * text2 precedes this field because the digit 2 sorts below uppercase S; text2 holds 0x7f0a0287,
   * then this field 0x7f0a0289 and textSpacerNoTitle 0x7f0a028a.
   */
  public static final int textSpacerNoButtons = 0x7f0a0289;

  public static final int textSpacerNoTitle = 0x7f0a028a;

  public static final int time = 0x7f0a0298;

  public static final int title = 0x7f0a0299;

  public static final int titleDividerNoCustom = 0x7f0a029a;

  /**
   * titleDividerNoCustom at 0x7f0a029a precedes title_template at 0x7f0a029b because D sorts below
   * the underscore.
   */
  public static final int title_template = 0x7f0a029b;

  /**
   * Blank final set to 0x7f0a029e by the static block, so it is not a constant expression and
   * cannot be a switch case label or an annotation value.
   */
  public static final int toast_icon;

  public static final int toast_root = 0x7f0a029f;

  /**
   * The static block gives 0x7f0a02a0, so toast_icon, toast_root and toast_text occupy three
   * consecutive numbers starting at 0x7f0a029e.
   */
  public static final int toast_text;

  public static final int topPanel = 0x7f0a02a6;

  public static final int unchecked = 0x7f0a02e3;

  public static final int uniform = 0x7f0a02e4;

  public static final int up = 0x7f0a02e6;

  /**
   * Highest number here, 0x7f0a02f6, sixteen above up at 0x7f0a02e6.
   */
  public static final int wrap_content = 0x7f0a02f6;

  static {
    // Both blank finals must be assigned exactly once in this block or compilation fails; the two
    // lines are independent, so their order does not matter.
    toast_icon = 0x7f0a029e;
    toast_text = 0x7f0a02a0;
  }
}
