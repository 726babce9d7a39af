/*
 * Maps each layout name to a fixed int resource ID, so code can refer to a layout through a named
 * constant instead of a bare number. The class holds only static final int fields and a private
 * constructor. It has no state to share and no call order to respect: callers read R$layout.<name>
 * directly. The values rise strictly from top to bottom, in the same order as the names sorted
 * character by character. They skip numbers in places, so one ID can never be worked out from its
 * neighbour.
 */
package com.ixlevia.lib;

/**
 * Declared final, and its only constructor is private, so the class can be neither subclassed nor
 * instantiated from outside; it serves purely as a namespace for the constants below.
 */
public final class R$layout {
  /**
   * Every field is a static final int set from a literal, which makes it a compile-time constant.
   * Java copies the value into each class that reads it, so changing a number here does not reach
   * classes already compiled against the old one until they are rebuilt too. The same property
   * lets these fields serve as case labels in a switch, which works only because no two values
   * here are equal.
   */
  public static final int abc_action_bar_title_item = 2131558401;

  /**
   * Inside a run, neighbouring names differ by exactly one: 2131558401 for the title item, then
   * 2131558402 here. That holds only within a run and must not be relied on across the table.
   */
  public static final int abc_action_bar_up_container = 2131558402;

  public static final int abc_action_menu_item_layout = 2131558403;

  public static final int abc_action_menu_layout = 2131558404;

  public static final int abc_action_mode_bar = 2131558405;

  public static final int abc_action_mode_close_item_material = 2131558406;

  public static final int abc_activity_chooser_view = 2131558407;

  public static final int abc_activity_chooser_view_list_item = 2131558408;

  public static final int abc_alert_dialog_button_bar_material = 2131558409;

  public static final int abc_alert_dialog_material = 2131558410;

  public static final int abc_alert_dialog_title_material = 2131558411;

  public static final int abc_cascading_menu_item_layout = 2131558412;

  public static final int abc_dialog_title_material = 2131558413;

  public static final int abc_expanded_menu_layout = 2131558414;

  public static final int abc_list_menu_item_checkbox = 2131558415;

  public static final int abc_list_menu_item_icon = 2131558416;

  public static final int abc_list_menu_item_layout = 2131558417;

  public static final int abc_list_menu_item_radio = 2131558418;

  public static final int abc_popup_menu_header_item_layout = 2131558419;

  public static final int abc_popup_menu_item_layout = 2131558420;

  public static final int abc_screen_content_include = 2131558421;

  public static final int abc_screen_simple = 2131558422;

  public static final int abc_screen_simple_overlay_action_mode = 2131558423;

  public static final int abc_screen_toolbar = 2131558424;

  public static final int abc_search_dropdown_item_icons_2line = 2131558425;

  public static final int abc_search_view = 2131558426;

  public static final int abc_select_dialog_material = 2131558427;

  public static final int abc_tooltip = 2131558428;

  public static final int activity_all_tags = 2131558429;

  /**
   * The value jumps from 2131558429 for activity_all_tags to 2131558437 here, a step of eight. An
   * expression such as activity_all_tags + 1 therefore yields 2131558430, which no constant in
   * this class holds.
   */
  public static final int activity_edit_video_trim = 2131558437;

  /**
   * activity_edit_video_trim sorts before activity_editor_stickers because '_' has a lower
   * character code than 'o', and the values follow suit: 2131558437, then 2131558438. The same
   * rule puts ad_native_* ahead of add_ons_* and add_ons_toolbar ahead of
   * addons_swipey_tabs_activity.
   */
  public static final int activity_editor_stickers = 2131558438;

  public static final int activity_sticker_chooser = 2131558442;

  public static final int activity_tag_packages = 2131558443;

  public static final int activity_text_editor = 2131558444;

  public static final int ad_native_admob_view_tablet = 2131558445;

  public static final int ad_native_admob_view_tablet_horizontal = 2131558446;

  public static final int ad_native_appodeal_view_tablet = 2131558447;

  public static final int add_ons_grid_view = 2131558448;

  public static final int add_ons_item_view = 2131558449;

  public static final int add_ons_navigation_menu_item = 2131558450;

  public static final int add_ons_navigation_view = 2131558451;

  public static final int add_ons_toolbar = 2131558452;

  public static final int addons_swipey_tabs_activity = 2131558453;

  public static final int all_tags_fragment = 2131558455;

  public static final int background_categories_sticker = 2131558457;

  public static final int background_categories_sticker_land = 2131558458;

  public static final int banner_layout_native_tablet = 2131558459;

  public static final int banner_layout_native_tablet_horizontal = 2131558460;

  public static final int banner_layout_test = 2131558461;

  public static final int banner_layout_test_2 = 2131558462;

  public static final int bubbles_setup_layout = 2131558465;

  public static final int buy_pack_dialog = 2131558466;

  public static final int clipart_grid_item = 2131558468;

  public static final int cliparts_activity = 2131558469;

  public static final int cliparts_grid_activity_fragment = 2131558470;

  public static final int cliparts_swipey_main = 2131558471;

  public static final int cliparts_swipey_tab_indicator = 2131558472;

  public static final int color_picker_dialog = 2131558473;

  public static final int color_picker_tab_layout = 2131558474;

  public static final int content_alert_options_layout = 2131558475;

  public static final int custom_add_on_element_view = 2131558480;

  public static final int custom_dialog = 2131558481;

  /**
   * The design_ entries form one unbroken run, from 2131558482 here to
   * design_text_input_start_icon at 2131558496, each one higher than the last.
   */
  public static final int design_bottom_navigation_item = 2131558482;

  public static final int design_bottom_sheet_dialog = 2131558483;

  public static final int design_layout_snackbar = 2131558484;

  public static final int design_layout_snackbar_include = 2131558485;

  public static final int design_layout_tab_icon = 2131558486;

  public static final int design_layout_tab_text = 2131558487;

  public static final int design_menu_item_action_area = 2131558488;

  public static final int design_navigation_item = 2131558489;

  public static final int design_navigation_item_header = 2131558490;

  public static final int design_navigation_item_separator = 2131558491;

  public static final int design_navigation_item_subheader = 2131558492;

  public static final int design_navigation_menu = 2131558493;

  public static final int design_navigation_menu_item = 2131558494;

  public static final int design_text_input_end_icon = 2131558495;

  public static final int design_text_input_start_icon = 2131558496;

  public static final int dialog_progress = 2131558497;

  public static final int download_full_addon = 2131558498;

  public static final int download_full_addon_land = 2131558499;

  public static final int drag_item_recycler_view = 2131558500;

  public static final int element_glow_options_fragment = 2131558501;

  public static final int element_options_fragment = 2131558502;

  public static final int element_shadow_options_fragment = 2131558503;

  /**
   * This starts at 2131558506, not 2131558504, a gap of two after element_shadow_options_fragment
   * at 2131558503. The exo_ run then continues without gaps to exo_track_selection_dialog at
   * 2131558516.
   */
  public static final int exo_list_divider = 2131558506;

  public static final int exo_player_control_view = 2131558507;

  public static final int exo_player_view = 2131558508;

  public static final int exo_styled_player_control_ffwd_button = 2131558509;

  public static final int exo_styled_player_control_rewind_button = 2131558510;

  public static final int exo_styled_player_control_view = 2131558511;

  public static final int exo_styled_player_view = 2131558512;

  public static final int exo_styled_settings_list = 2131558513;

  public static final int exo_styled_settings_list_item = 2131558514;

  public static final int exo_styled_sub_settings_list_item = 2131558515;

  public static final int exo_track_selection_dialog = 2131558516;

  public static final int expand_button = 2131558517;

  public static final int fill_options_fragment = 2131558518;

  public static final int font_not_package_list_item = 2131558519;

  public static final int font_package_list_item = 2131558520;

  public static final int fragment_dialog_set_audio = 2131558522;

  public static final int gradient_autocreate_dialog = 2131558527;

  public static final int gradient_color_list_item = 2131558528;

  public static final int gradient_dialog = 2131558529;

  public static final int gradient_list_item = 2131558530;

  public static final int gradient_options_dialog = 2131558531;

  public static final int highlight_view = 2131558532;

  /**
   * A step of nine separates highlight_view at 2131558532 from image_button at 2131558541, one of
   * several holes in the numbering.
   */
  public static final int image_button = 2131558541;

  public static final int image_frame = 2131558542;

  public static final int image_text_view = 2131558544;

  public static final int item_addon_miniature = 2131558545;

  public static final int item_image = 2131558550;

  public static final int item_list = 2131558551;

  public static final int item_list_with_title = 2131558552;

  public static final int item_main_menu = 2131558553;

  public static final int item_miniature = 2131558554;

  public static final int item_separator = 2131558557;

  public static final int item_sub = 2131558559;

  public static final int item_text_left_icon_right = 2131558561;

  /**
   * material_chip_input_combo begins at 2131558565, four above item_text_left_icon_right at
   * 2131558561. The material_ entries then run without a break to 2131558579.
   */
  public static final int material_chip_input_combo = 2131558565;

  public static final int material_clock_display = 2131558566;

  public static final int material_clock_display_divider = 2131558567;

  public static final int material_clock_period_toggle = 2131558568;

  public static final int material_clock_period_toggle_land = 2131558569;

  public static final int material_clockface_textview = 2131558570;

  public static final int material_clockface_view = 2131558571;

  public static final int material_intro_card = 2131558572;

  public static final int material_radial_view_group = 2131558573;

  public static final int material_textinput_timepicker = 2131558574;

  public static final int material_time_chip = 2131558575;

  public static final int material_time_input = 2131558576;

  public static final int material_timepicker = 2131558577;

  public static final int material_timepicker_dialog = 2131558578;

  public static final int material_timepicker_textinput_display = 2131558579;

  /**
   * At 2131558594, this is fifteen above material_timepicker_textinput_display at 2131558579, the
   * widest step between adjacent values in this table.
   */
  public static final int mirror_setup_layout = 2131558594;

  /**
   * From mtrl_alert_dialog at 2131558595, the numbers run without a break through the mtrl_ and
   * music_ entries to music_store_activity at 2131558625.
   */
  public static final int mtrl_alert_dialog = 2131558595;

  public static final int mtrl_alert_dialog_actions = 2131558596;

  public static final int mtrl_alert_dialog_title = 2131558597;

  public static final int mtrl_alert_select_dialog_item = 2131558598;

  public static final int mtrl_alert_select_dialog_multichoice = 2131558599;

  public static final int mtrl_alert_select_dialog_singlechoice = 2131558600;

  public static final int mtrl_calendar_day = 2131558601;

  public static final int mtrl_calendar_day_of_week = 2131558602;

  public static final int mtrl_calendar_days_of_week = 2131558603;

  public static final int mtrl_calendar_horizontal = 2131558604;

  public static final int mtrl_calendar_month = 2131558605;

  public static final int mtrl_calendar_month_labeled = 2131558606;

  public static final int mtrl_calendar_month_navigation = 2131558607;

  public static final int mtrl_calendar_months = 2131558608;

  public static final int mtrl_calendar_vertical = 2131558609;

  public static final int mtrl_calendar_year = 2131558610;

  public static final int mtrl_layout_snackbar = 2131558611;

  public static final int mtrl_layout_snackbar_include = 2131558612;

  public static final int mtrl_navigation_rail_item = 2131558613;

  public static final int mtrl_picker_actions = 2131558614;

  public static final int mtrl_picker_dialog = 2131558615;

  public static final int mtrl_picker_fullscreen = 2131558616;

  public static final int mtrl_picker_header_dialog = 2131558617;

  public static final int mtrl_picker_header_fullscreen = 2131558618;

  public static final int mtrl_picker_header_selection_text = 2131558619;

  public static final int mtrl_picker_header_title_text = 2131558620;

  public static final int mtrl_picker_header_toggle = 2131558621;

  public static final int mtrl_picker_text_input_date = 2131558622;

  public static final int mtrl_picker_text_input_date_range = 2131558623;

  public static final int music_file_view = 2131558624;

  public static final int music_store_activity = 2131558625;

  /**
   * After music_store_activity at 2131558625, the next value is 2131558633, a step of eight.
   */
  public static final int new_buy_sub_dialog = 2131558633;

  public static final int new_buy_sub_dialog_title = 2131558634;

  public static final int new_buy_sub_dialog_title_with_banner = 2131558635;

  /**
   * The fifteen notification_ entries occupy 2131558636 through 2131558650 with no gaps, so their
   * count equals the width of that range.
   */
  public static final int notification_action = 2131558636;

  public static final int notification_action_tombstone = 2131558637;

  public static final int notification_media_action = 2131558638;

  public static final int notification_media_cancel_action = 2131558639;

  public static final int notification_template_big_media = 2131558640;

  public static final int notification_template_big_media_custom = 2131558641;

  public static final int notification_template_big_media_narrow = 2131558642;

  public static final int notification_template_big_media_narrow_custom = 2131558643;

  public static final int notification_template_custom_big = 2131558644;

  public static final int notification_template_icon_group = 2131558645;

  public static final int notification_template_lines_media = 2131558646;

  public static final int notification_template_media = 2131558647;

  public static final int notification_template_media_custom = 2131558648;

  public static final int notification_template_part_chronometer = 2131558649;

  public static final int notification_template_part_time = 2131558650;

  public static final int operation_title_layout = 2131558651;

  public static final int pack_info_dialog = 2131558652;

  public static final int packs_converter_dialog = 2131558653;

  public static final int palette_text_edit = 2131558654;

  public static final int palette_text_edit_landscape = 2131558655;

  public static final int part_adview = 2131558656;

  public static final int part_shadow = 2131558657;

  /**
   * The sixteen preference_ entries span 2131558659 through 2131558674 contiguously, following
   * part_shadow at 2131558657 after a gap of one.
   */
  public static final int preference = 2131558659;

  public static final int preference_category = 2131558660;

  public static final int preference_category_material = 2131558661;

  public static final int preference_dialog_edittext = 2131558662;

  public static final int preference_dropdown = 2131558663;

  public static final int preference_dropdown_material = 2131558664;

  public static final int preference_information = 2131558665;

  public static final int preference_information_material = 2131558666;

  public static final int preference_list_fragment = 2131558667;

  public static final int preference_material = 2131558668;

  public static final int preference_recyclerview = 2131558669;

  public static final int preference_widget_checkbox = 2131558670;

  public static final int preference_widget_seekbar = 2131558671;

  public static final int preference_widget_seekbar_material = 2131558672;

  public static final int preference_widget_switch = 2131558673;

  public static final int preference_widget_switch_compat = 2131558674;

  public static final int purchase_alert = 2131558675;

  public static final int ready_text_dialog = 2131558677;

  public static final int remote_preview_list_item = 2131558678;

  public static final int select_dialog_item_material = 2131558679;

  public static final int select_dialog_multichoice_material = 2131558680;

  public static final int select_dialog_singlechoice_material = 2131558681;

  public static final int set_interval_alert = 2131558682;

  public static final int shadow_menu_buttons_layout = 2131558685;

  public static final int simple_list_item_checkbox = 2131558686;

  public static final int start_screen_tag_view = 2131558693;

  /**
   * The name stickers_fragment also appears in R$menu with the value 2131623944. The enclosing
   * class keeps the two apart, so R$layout.stickers_fragment (2131558694) and
   * R$menu.stickers_fragment are different numbers and are not interchangeable.
   */
  public static final int stickers_fragment = 2131558694;

  public static final int subscription_button = 2131558696;

  public static final int support_simple_spinner_dropdown_item = 2131558697;

  public static final int tag_view = 2131558698;

  /**
   * The ten test_ entries run from 2131558699 to 2131558708 with no gaps, each one above the last.
   */
  public static final int test_action_chip = 2131558699;

  public static final int test_chip_zero_corner_radius = 2131558700;

  public static final int test_design_checkbox = 2131558701;

  public static final int test_design_radiobutton = 2131558702;

  public static final int test_navigation_bar_item_layout = 2131558703;

  public static final int test_reflow_chipgroup = 2131558704;

  public static final int test_toolbar = 2131558705;

  public static final int test_toolbar_custom_background = 2131558706;

  public static final int test_toolbar_elevation = 2131558707;

  public static final int test_toolbar_surface = 2131558708;

  public static final int text_background_buble_options_fragment = 2131558709;

  public static final int text_background_options_fragment = 2131558710;

  public static final int text_background_simple_options_fragment = 2131558711;

  public static final int text_border_layout = 2131558712;

  public static final int text_border_options_fragment = 2131558713;

  public static final int text_font_list_item = 2131558714;

  public static final int text_fonts_list_fragment = 2131558715;

  public static final int text_glow_layout = 2131558716;

  public static final int text_glow_options_fragment = 2131558717;

  public static final int text_mirror_options_fragment = 2131558718;

  public static final int text_options_fragment = 2131558719;

  public static final int text_path_layout = 2131558720;

  public static final int text_path_options_fragment = 2131558721;

  public static final int text_shadow_layout = 2131558722;

  public static final int text_shadow_options_fragment = 2131558723;

  public static final int text_style_fragment = 2131558724;

  public static final int text_styles_dialog = 2131558725;

  public static final int text_template_item = 2131558726;

  public static final int text_view_with_line_height_from_appearance = 2131558727;

  public static final int text_view_with_line_height_from_layout = 2131558728;

  public static final int text_view_with_line_height_from_style = 2131558729;

  public static final int text_view_with_theme_line_height = 2131558730;

  public static final int text_view_without_line_height = 2131558731;

  /**
   * This holds the highest value in the table, 2131558732; the lowest is abc_action_bar_title_item
   * at 2131558401. Every layout ID here therefore falls within that closed range of 332 numbers,
   * and the fields use only some of them.
   */
  public static final int two_lines_button = 2131558732;

  /**
   * Private and empty, so no instance of R$layout can be created; other code reaches the constants
   * through the class name alone.
   */
  private R$layout() {
  }
}
