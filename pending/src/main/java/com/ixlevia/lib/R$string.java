/*
 * Holds a flat table of named int constants and nothing else: there are no methods, no instances
 * and no mutable state. Every field is a public static final int set to a literal, so other
 * classes read these values directly by name. As listed, the names run in alphabetical order and
 * the values rise strictly with them. The values are distinct but not contiguous: gaps appear
 * throughout the list, so no value can be derived from a neighbour by adding or subtracting one.
 */
package com.ixlevia.lib;

/**
 * The class is final and its only constructor is private, so it can neither be subclassed nor
 * instantiated from outside. All access goes through the static fields, written as R$string.name.
 * The dollar sign is a legal Java identifier character, so callers must spell the class name with
 * it.
 */
public final class R$string {
    /**
     * Nothing in the class creates an instance either, so this constructor never runs. Its only
     * effect is to stop callers from writing new R$string().
     */
    private R$string() {
    }
    
    /**
     * Every field is static final with a literal int initializer, which makes it a compile-time
     * constant. The Java compiler copies such values into each class that reads them. If a value
     * here changes, classes compiled earlier keep the old number until they are recompiled. The
     * same property lets these names serve as case labels in a switch statement. This first field
     * also holds the smallest value in the list, 2131886096.
     */
    public static final int abc_action_bar_home_description = 2131886096;
    public static final int abc_action_bar_up_description = 2131886097;
    public static final int abc_action_menu_overflow_description = 2131886098;
    public static final int abc_action_mode_done = 2131886099;
    public static final int abc_activity_chooser_view_see_all = 2131886100;
    public static final int abc_activitychooserview_choose_application = 2131886101;
    public static final int abc_capital_off = 2131886102;
    public static final int abc_capital_on = 2131886103;
    public static final int abc_menu_alt_shortcut_label = 2131886104;
    public static final int abc_menu_ctrl_shortcut_label = 2131886105;
    public static final int abc_menu_delete_shortcut_label = 2131886106;
    public static final int abc_menu_enter_shortcut_label = 2131886107;
    public static final int abc_menu_function_shortcut_label = 2131886108;
    public static final int abc_menu_meta_shortcut_label = 2131886109;
    public static final int abc_menu_shift_shortcut_label = 2131886110;
    public static final int abc_menu_space_shortcut_label = 2131886111;
    public static final int abc_menu_sym_shortcut_label = 2131886112;
    public static final int abc_prepend_shortcut_label = 2131886113;
    public static final int abc_search_hint = 2131886114;
    public static final int abc_searchview_description_clear = 2131886115;
    public static final int abc_searchview_description_query = 2131886116;
    public static final int abc_searchview_description_search = 2131886117;
    public static final int abc_searchview_description_submit = 2131886118;
    public static final int abc_searchview_description_voice = 2131886119;
    public static final int abc_shareactionprovider_share_with = 2131886120;
    public static final int abc_shareactionprovider_share_with_application = 2131886121;
    public static final int abc_toolbar_collapse_description = 2131886122;
    /**
     * The list has gaps between values. Here abstraction is 2131886123 and the next field, actual,
     * is 2131886125, so 2131886124 belongs to no field in this class. Code that steps through a
     * numeric range expecting every value to map to a name will hit such holes.
     */
    public static final int abstraction = 2131886123;
    public static final int actual = 2131886125;
    /**
     * Another gap follows: actual is 2131886125 and add is 2131886128, so two values, 2131886126
     * and 2131886127, have no name here.
     */
    public static final int add = 2131886128;
    public static final int add_all = 2131886129;
    public static final int add_font = 2131886130;
    public static final int add_ons = 2131886131;
    public static final int add_ons_download_error = 2131886132;
    public static final int additional_content = 2131886133;
    public static final int adjust_line_spacing = 2131886134;
    public static final int africa = 2131886136;
    public static final int alert_save_changes = 2131886137;
    public static final int align_horizontal = 2131886138;
    public static final int align_vertical = 2131886139;
    public static final int all_tags = 2131886140;
    public static final int amazing_smiles_name = 2131886143;
    public static final int angels = 2131886145;
    public static final int angle_straight = 2131886146;
    public static final int angle_straight_negative = 2131886147;
    public static final int angle_zero = 2131886148;
    public static final int animals = 2131886149;
    public static final int annual_billing = 2131886150;
    /**
     * This is a gap of ten between neighbours. annual_billing is 2131886150 and
     * appbar_scrolling_view_behavior is 2131886160, so the nine values in between are unnamed in
     * this class.
     */
    public static final int appbar_scrolling_view_behavior = 2131886160;
    public static final int apply = 2131886163;
    public static final int aqua = 2131886164;
    public static final int arrows = 2131886165;
    public static final int art_text = 2131886166;
    public static final int arttext_hint1 = 2131886167;
    public static final int arttext_hint2 = 2131886168;
    public static final int autumn = 2131886169;
    public static final int autumn_stickers = 2131886170;
    public static final int back = 2131886171;
    public static final int backgrounds_9_name = 2131886172;
    public static final int backgrounds_basketball = 2131886173;
    public static final int backgrounds_collage_pack = 2131886174;
    public static final int backgrounds_common_description = 2131886175;
    public static final int backgrounds_flags_pack = 2131886176;
    public static final int backgrounds_pack = 2131886177;
    public static final int backgrounds_pack_4_name = 2131886178;
    public static final int backgrounds_pack_5_name = 2131886179;
    public static final int backgrounds_pack_6_name = 2131886180;
    public static final int backgrounds_pack_8_name = 2131886181;
    public static final int backgrounds_streets_pack = 2131886182;
    public static final int baseball = 2131886183;
    public static final int beard = 2131886184;
    public static final int bears = 2131886185;
    public static final int billed_every_three_month = 2131886186;
    public static final int billed_monthly = 2131886187;
    public static final int billing_not_supported = 2131886188;
    public static final int birds = 2131886189;
    public static final int birth = 2131886190;
    public static final int blur = 2131886192;
    public static final int border = 2131886193;
    public static final int bottom_sheet_behavior = 2131886194;
    public static final int bottomsheet_action_expand_halfway = 2131886195;
    public static final int brights_colorful = 2131886196;
    public static final int browse = 2131886197;
    public static final int brushes = 2131886198;
    public static final int bubbles_lights = 2131886199;
    public static final int butterflies = 2131886202;
    public static final int buy_now = 2131886203;
    public static final int buy_pro = 2131886204;
    public static final int camera = 2131886205;
    public static final int camouflage = 2131886206;
    public static final int cancel = 2131886207;
    public static final int cancel_anytime = 2131886208;
    public static final int candles = 2131886210;
    public static final int cant_open_file = 2131886211;
    public static final int cats_and_dogs = 2131886212;
    public static final int cdecor_6_pack_name = 2131886213;
    public static final int cdecor_pack_7_name = 2131886214;
    public static final int character_counter_content_description = 2131886215;
    public static final int character_counter_overflowed_content_description = 2131886216;
    public static final int character_counter_pattern = 2131886217;
    public static final int chip_text = 2131886218;
    public static final int choose_color = 2131886219;
    public static final int choose_style = 2131886220;
    public static final int choose_text = 2131886221;
    public static final int choose_text_style_help = 2131886222;
    public static final int christmas = 2131886223;
    public static final int christmas_tree = 2131886224;
    public static final int cities = 2131886225;
    public static final int clear_text_end_icon_content_description = 2131886226;
    public static final int clips = 2131886227;
    public static final int clock_and_glasses = 2131886228;
    public static final int close = 2131886229;
    public static final int coffee_lovers = 2131886232;
    public static final int color = 2131886233;
    public static final int color_paper = 2131886234;
    public static final int color_picker_message = 2131886235;
    public static final int command_edit = 2131886238;
    /**
     * The fields in this run whose names share the common_google_play_services_ prefix have
     * consecutive values from 2131886246 through 2131886259. There are fourteen of them with no
     * holes. The run continues to 2131886260 with common_google_play_services_wear_update_text,
     * which is fifteen values in all. Before the run, command_edit at 2131886238 leaves a gap of
     * eight.
     */
    public static final int common_google_play_services_enable_button = 2131886246;
    public static final int common_google_play_services_enable_text = 2131886247;
    public static final int common_google_play_services_enable_title = 2131886248;
    public static final int common_google_play_services_install_button = 2131886249;
    public static final int common_google_play_services_install_text = 2131886250;
    public static final int common_google_play_services_install_title = 2131886251;
    public static final int common_google_play_services_notification_channel_name = 2131886252;
    public static final int common_google_play_services_notification_ticker = 2131886253;
    public static final int common_google_play_services_unknown_issue = 2131886254;
    public static final int common_google_play_services_unsupported_text = 2131886255;
    public static final int common_google_play_services_update_button = 2131886256;
    public static final int common_google_play_services_update_text = 2131886257;
    public static final int common_google_play_services_update_title = 2131886258;
    public static final int common_google_play_services_updating_text = 2131886259;
    public static final int common_google_play_services_wear_update_text = 2131886260;
    /**
     * After the contiguous run above, the values become sparse again. Here common_open_on_phone is
     * 2131886267, and the two sign-in fields that follow are 2131886274 and 2131886275.
     */
    public static final int common_open_on_phone = 2131886267;
    public static final int common_signin_button_text = 2131886274;
    public static final int common_signin_button_text_long = 2131886275;
    public static final int connection_error = 2131886279;
    public static final int conversion_completed = 2131886281;
    public static final int converting = 2131886286;
    public static final int converting_packs = 2131886287;
    public static final int copy = 2131886288;
    public static final int create = 2131886291;
    public static final int create_gradient = 2131886293;
    public static final int crystal = 2131886302;
    public static final int custom = 2131886304;
    public static final int dark_colors = 2131886305;
    public static final int decor = 2131886306;
    public static final int default_tab_text = 2131886308;
    public static final int delete_text_warning = 2131886310;
    public static final int dental_health = 2131886311;
    public static final int description = 2131886313;
    public static final int dirty = 2131886323;
    public static final int dont_ask = 2131886324;
    public static final int dove = 2131886326;
    public static final int download = 2131886327;
    public static final int download_all = 2131886328;
    public static final int download_all_message = 2131886329;
    public static final int download_fonts_for_styles = 2131886330;
    public static final int drawing = 2131886331;
    public static final int easter = 2131886332;
    public static final int edit_gradient = 2131886333;
    public static final int effect_blind = 2131886334;
    public static final int effect_fade_in = 2131886335;
    public static final int effect_move = 2131886336;
    public static final int effect_none = 2131886337;
    public static final int effect_scale = 2131886338;
    public static final int enter = 2131886340;
    public static final int enter_text_style = 2131886341;
    public static final int error_icon_content_description = 2131886347;
    /**
     * The exo_ fields from here through exo_track_unknown occupy 2131886352 to 2131886402 with no
     * gap. That is 51 consecutive values for 51 consecutive fields, so within this stretch the
     * position in the list and the value differ by a fixed offset.
     */
    public static final int exo_controls_cc_disabled_description = 2131886352;
    public static final int exo_controls_cc_enabled_description = 2131886353;
    public static final int exo_controls_custom_playback_speed = 2131886354;
    public static final int exo_controls_fastforward_description = 2131886355;
    public static final int exo_controls_fullscreen_enter_description = 2131886356;
    public static final int exo_controls_fullscreen_exit_description = 2131886357;
    public static final int exo_controls_hide = 2131886358;
    public static final int exo_controls_next_description = 2131886359;
    public static final int exo_controls_overflow_hide_description = 2131886360;
    public static final int exo_controls_overflow_show_description = 2131886361;
    public static final int exo_controls_pause_description = 2131886362;
    public static final int exo_controls_play_description = 2131886363;
    public static final int exo_controls_playback_speed = 2131886364;
    public static final int exo_controls_playback_speed_normal = 2131886365;
    public static final int exo_controls_previous_description = 2131886366;
    public static final int exo_controls_repeat_all_description = 2131886367;
    public static final int exo_controls_repeat_off_description = 2131886368;
    public static final int exo_controls_repeat_one_description = 2131886369;
    public static final int exo_controls_rewind_description = 2131886370;
    public static final int exo_controls_seek_bar_description = 2131886371;
    public static final int exo_controls_settings_description = 2131886372;
    public static final int exo_controls_show = 2131886373;
    public static final int exo_controls_shuffle_off_description = 2131886374;
    public static final int exo_controls_shuffle_on_description = 2131886375;
    public static final int exo_controls_stop_description = 2131886376;
    public static final int exo_controls_time_placeholder = 2131886377;
    public static final int exo_controls_vr_description = 2131886378;
    public static final int exo_download_completed = 2131886379;
    public static final int exo_download_description = 2131886380;
    public static final int exo_download_downloading = 2131886381;
    public static final int exo_download_failed = 2131886382;
    public static final int exo_download_notification_channel_name = 2131886383;
    public static final int exo_download_removing = 2131886384;
    public static final int exo_item_list = 2131886385;
    public static final int exo_track_bitrate = 2131886386;
    public static final int exo_track_mono = 2131886387;
    public static final int exo_track_resolution = 2131886388;
    public static final int exo_track_role_alternate = 2131886389;
    public static final int exo_track_role_closed_captions = 2131886390;
    public static final int exo_track_role_commentary = 2131886391;
    public static final int exo_track_role_supplementary = 2131886392;
    public static final int exo_track_selection_auto = 2131886393;
    public static final int exo_track_selection_none = 2131886394;
    public static final int exo_track_selection_title_audio = 2131886395;
    public static final int exo_track_selection_title_text = 2131886396;
    public static final int exo_track_selection_title_video = 2131886397;
    public static final int exo_track_stereo = 2131886398;
    public static final int exo_track_surround = 2131886399;
    public static final int exo_track_surround_5_point_1 = 2131886400;
    public static final int exo_track_surround_7_point_1 = 2131886401;
    public static final int exo_track_unknown = 2131886402;
    public static final int expand_button_title = 2131886403;
    public static final int exposed_dropdown_menu_content_description = 2131886404;
    public static final int fab_transformation_scrim_behavior = 2131886405;
    public static final int fab_transformation_sheet_behavior = 2131886406;
    public static final int fantasy = 2131886411;
    public static final int favorites = 2131886412;
    public static final int feature_only_in_pro_version = 2131886413;
    public static final int feedback = 2131886414;
    /**
     * This is the one mixed-case name near here, and it still sorts alphabetically. It starts with
     * feedback, which is the name just above it, and shorter prefixes sort first. So it falls
     * between feedback (2131886414) and file_not_found (2131886419), taking 2131886415.
     */
    public static final int feedbackVersion = 2131886415;
    public static final int file_not_found = 2131886419;
    public static final int fill = 2131886420;
    public static final int filter_content = 2131886421;
    public static final int filter_content_result_empty = 2131886422;
    public static final int fire = 2131886423;
    public static final int flags = 2131886429;
    public static final int flip_horizontal = 2131886430;
    public static final int flip_vertical = 2131886431;
    public static final int flowers = 2131886432;
    public static final int font = 2131886433;
    public static final int font_alig_center = 2131886434;
    public static final int font_align_left = 2131886435;
    public static final int font_align_right = 2131886436;
    public static final int font_alignment = 2131886437;
    public static final int fonts = 2131886438;
    public static final int fonts_2019 = 2131886439;
    public static final int fonts_2_pack = 2131886440;
    public static final int fonts_3_pack = 2131886441;
    public static final int fonts_4_pack = 2131886442;
    public static final int fonts_9_pack_name = 2131886443;
    public static final int fonts_arabic_pack = 2131886444;
    public static final int fonts_common_description = 2131886445;
    public static final int fonts_cyrillic_pack = 2131886446;
    public static final int fonts_holidays_pack = 2131886447;
    public static final int fonts_pack = 2131886448;
    public static final int food_and_drinks = 2131886449;
    public static final int football = 2131886450;
    public static final int football_backgrounds = 2131886451;
    public static final int for_food = 2131886453;
    public static final int frames = 2131886456;
    public static final int frames_pack_12_name = 2131886457;
    public static final int frames_save_changes = 2131886458;
    public static final int freshness = 2131886459;
    public static final int fruits = 2131886460;
    public static final int fruits_vegetables = 2131886461;
    public static final int funny_animals = 2131886464;
    public static final int funny_stickers = 2131886465;
    public static final int gems = 2131886469;
    public static final int gender_paty = 2131886470;
    public static final int gestures_stickers = 2131886471;
    public static final int gingerbread = 2131886487;
    public static final int glass = 2131886488;
    public static final int glass_styles = 2131886489;
    public static final int graffiti = 2131886494;
    public static final int hairs = 2131886495;
    public static final int halloween = 2131886496;
    public static final int happy_captions = 2131886498;
    public static final int hats_and_umbrellas = 2131886499;
    public static final int hats_masks = 2131886500;
    public static final int heart = 2131886501;
    public static final int hide_bottom_view_on_scroll_behavior = 2131886503;
    public static final int hindi_fonts = 2131886504;
    public static final int holiday = 2131886505;
    public static final int holidays = 2131886506;
    public static final int ice = 2131886519;
    public static final int icon_content_description = 2131886520;
    /**
     * This is a gap of 26. icon_content_description is 2131886520 and inspiration is 2131886546,
     * so 25 values between them have no field here.
     */
    public static final int inspiration = 2131886546;
    public static final int install_whole_package = 2131886547;
    public static final int installed = 2131886548;
    public static final int internal_memory = 2131886551;
    public static final int item_added_favorites = 2131886552;
    public static final int item_removed_favorites = 2131886553;
    public static final int item_view_role_description = 2131886554;
    public static final int jewelry = 2131886555;
    public static final int joy_and_happiness = 2131886556;
    public static final int kids = 2131886558;
    public static final int kisses_stickers = 2131886559;
    public static final int label_info = 2131886561;
    public static final int lens_flares = 2131886562;
    public static final int library = 2131886563;
    public static final int lights = 2131886564;
    public static final int like = 2131886565;
    public static final int loading = 2131886567;
    public static final int locked_content_message = 2131886568;
    public static final int locked_content_message_short = 2131886569;
    public static final int locked_content_message_subscription = 2131886570;
    public static final int locked_content_message_with_subscription = 2131886571;
    public static final int love = 2131886572;
    public static final int magic = 2131886573;
    public static final int man = 2131886575;
    public static final int mask = 2131886576;
    /**
     * The material_ fields from here through material_timepicker_text_input_mode_description are
     * contiguous, running from 2131886577 to 2131886596. That is twenty fields for twenty values.
     */
    public static final int material_clock_display_divider = 2131886577;
    public static final int material_clock_toggle_content_description = 2131886578;
    public static final int material_hour_selection = 2131886579;
    public static final int material_hour_suffix = 2131886580;
    public static final int material_minute_selection = 2131886581;
    public static final int material_minute_suffix = 2131886582;
    public static final int material_motion_easing_accelerated = 2131886583;
    public static final int material_motion_easing_decelerated = 2131886584;
    public static final int material_motion_easing_emphasized = 2131886585;
    public static final int material_motion_easing_linear = 2131886586;
    public static final int material_motion_easing_standard = 2131886587;
    public static final int material_slider_range_end = 2131886588;
    public static final int material_slider_range_start = 2131886589;
    public static final int material_timepicker_am = 2131886590;
    public static final int material_timepicker_clock_mode_description = 2131886591;
    public static final int material_timepicker_hour = 2131886592;
    public static final int material_timepicker_minute = 2131886593;
    public static final int material_timepicker_pm = 2131886594;
    public static final int material_timepicker_select_time = 2131886595;
    public static final int material_timepicker_text_input_mode_description = 2131886596;
    /**
     * This is the widest gap between neighbours in the whole list.
     * material_timepicker_text_input_mode_description is 2131886596 and metal is 2131886631, a
     * difference of 35, so 34 values are unnamed between them.
     */
    public static final int metal = 2131886631;
    public static final int metal_styles = 2131886632;
    public static final int military = 2131886633;
    public static final int military_stickers = 2131886634;
    public static final int mirror_text_help = 2131886635;
    public static final int money = 2131886636;
    public static final int monthly = 2131886637;
    public static final int more = 2131886639;
    public static final int most_popular = 2131886640;
    public static final int mountains = 2131886641;
    public static final int mousy = 2131886642;
    public static final int msg_permission_error = 2131886643;
    public static final int msg_permission_required = 2131886644;
    public static final int msg_purchase_pending = 2131886645;
    public static final int msg_purchase_successfull = 2131886646;
    /**
     * The mtrl_ fields from here through mtrl_picker_toggle_to_year_selection run without holes
     * from 2131886647 to 2131886681. Together with the msg_ fields just above, which run from
     * 2131886643 to 2131886646, they form one unbroken stretch from 2131886643.
     */
    public static final int mtrl_badge_numberless_content_description = 2131886647;
    public static final int mtrl_chip_close_icon_content_description = 2131886648;
    public static final int mtrl_exceed_max_badge_number_content_description = 2131886649;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131886650;
    public static final int mtrl_picker_a11y_next_month = 2131886651;
    public static final int mtrl_picker_a11y_prev_month = 2131886652;
    public static final int mtrl_picker_announce_current_selection = 2131886653;
    public static final int mtrl_picker_cancel = 2131886654;
    public static final int mtrl_picker_confirm = 2131886655;
    public static final int mtrl_picker_date_header_selected = 2131886656;
    public static final int mtrl_picker_date_header_title = 2131886657;
    public static final int mtrl_picker_date_header_unselected = 2131886658;
    public static final int mtrl_picker_day_of_week_column_header = 2131886659;
    public static final int mtrl_picker_invalid_format = 2131886660;
    public static final int mtrl_picker_invalid_format_example = 2131886661;
    public static final int mtrl_picker_invalid_format_use = 2131886662;
    public static final int mtrl_picker_invalid_range = 2131886663;
    public static final int mtrl_picker_navigate_to_year_description = 2131886664;
    public static final int mtrl_picker_out_of_range = 2131886665;
    public static final int mtrl_picker_range_header_only_end_selected = 2131886666;
    public static final int mtrl_picker_range_header_only_start_selected = 2131886667;
    public static final int mtrl_picker_range_header_selected = 2131886668;
    public static final int mtrl_picker_range_header_title = 2131886669;
    public static final int mtrl_picker_range_header_unselected = 2131886670;
    public static final int mtrl_picker_save = 2131886671;
    public static final int mtrl_picker_text_input_date_hint = 2131886672;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131886673;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131886674;
    public static final int mtrl_picker_text_input_day_abbr = 2131886675;
    public static final int mtrl_picker_text_input_month_abbr = 2131886676;
    public static final int mtrl_picker_text_input_year_abbr = 2131886677;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131886678;
    public static final int mtrl_picker_toggle_to_day_selection = 2131886679;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131886680;
    public static final int mtrl_picker_toggle_to_year_selection = 2131886681;
    public static final int multi_color_text_help = 2131886682;
    public static final int music = 2131886683;
    public static final int music_backgrounds = 2131886684;
    public static final int music_backgrounds_2 = 2131886685;
    public static final int music_decor = 2131886686;
    public static final int music_decor_stickers = 2131886687;
    public static final int music_store_title = 2131886688;
    public static final int mustache = 2131886689;
    public static final int my_fonts = 2131886690;
    public static final int my_stickers = 2131886691;
    public static final int natural = 2131886693;
    public static final int nature = 2131886694;
    public static final int new_ratio = 2131886697;
    public static final int new_year = 2131886698;
    public static final int new_year_tree = 2131886699;
    public static final int next = 2131886700;
    public static final int no = 2131886701;
    public static final int no_music = 2131886705;
    public static final int not_enough_space_error = 2131886709;
    public static final int not_installed = 2131886711;
    public static final int not_set = 2131886712;
    /**
     * This gap is eleven: not_set is 2131886712 and ok is 2131886723.
     */
    public static final int ok = 2131886723;
    public static final int one_month = 2131886724;
    public static final int one_month_for = 2131886725;
    public static final int opacity = 2131886726;
    public static final int open_permissions = 2131886728;
    public static final int ornaments = 2131886735;
    public static final int others = 2131886736;
    public static final int pack_downloading = 2131886739;
    public static final int pack_installed = 2131886740;
    /**
     * This gap is eighteen: pack_installed is 2131886740 and paper_and_clips is 2131886758.
     */
    public static final int paper_and_clips = 2131886758;
    public static final int paper_backgrounds = 2131886759;
    public static final int party = 2131886760;
    public static final int passion_and_kisses = 2131886762;
    public static final int password_toggle_content_description = 2131886763;
    public static final int path_password_eye = 2131886764;
    public static final int path_password_eye_mask_strike_through = 2131886765;
    public static final int path_password_eye_mask_visible = 2131886766;
    public static final int path_password_strike_through = 2131886767;
    public static final int photos_without_limits = 2131886772;
    public static final int pirates = 2131886774;
    public static final int plants = 2131886776;
    public static final int pointers_pack_name = 2131886779;
    public static final int popular_tags = 2131886781;
    public static final int preference_copied = 2131886782;
    public static final int presents = 2131886783;
    public static final int presets = 2131886784;
    public static final int prev_ratio = 2131886785;
    public static final int profession = 2131886786;
    public static final int rain = 2131886794;
    public static final int rainbow = 2131886795;
    public static final int read_only = 2131886796;
    public static final int ready = 2131886797;
    public static final int recommended = 2131886798;
    public static final int remove = 2131886800;
    public static final int remove_all = 2131886801;
    public static final int remove_all_items_confirmation = 2131886802;
    public static final int remove_all_textures_confirmation = 2131886803;
    public static final int remove_texture_confirmation = 2131886804;
    public static final int removed_item = 2131886805;
    public static final int removed_items_all = 2131886806;
    public static final int repeat_audio = 2131886807;
    public static final int reset = 2131886811;
    public static final int restart = 2131886819;
    public static final int retry = 2131886822;
    public static final int review_rewarded_video = 2131886825;
    public static final int romantic = 2131886827;
    public static final int romantic_smiles = 2131886828;
    public static final int sample_text_temlate = 2131886836;
    public static final int scotch_tape = 2131886853;
    public static final int sd_card = 2131886856;
    public static final int sea = 2131886857;
    public static final int sea_creatures = 2131886858;
    public static final int search_menu_title = 2131886859;
    public static final int search_tag = 2131886860;
    public static final int search_tag_hint = 2131886861;
    public static final int select_sticker_to_add = 2131886862;
    /**
     * This gap is 23: select_sticker_to_add is 2131886862 and settings is 2131886885.
     */
    public static final int settings = 2131886885;
    public static final int shadows = 2131886893;
    public static final int shapes = 2131886894;
    public static final int size_dialog_title = 2131886897;
    public static final int skip = 2131886898;
    public static final int sky = 2131886901;
    public static final int sky_backgrounds = 2131886902;
    public static final int smiles = 2131886915;
    public static final int smiles_clouds = 2131886916;
    public static final int smoke = 2131886917;
    public static final int snow = 2131886918;
    public static final int snowflakes = 2131886919;
    public static final int social_networks = 2131886920;
    public static final int some_download_error = 2131886921;
    public static final int space = 2131886922;
    public static final int sparkles = 2131886923;
    public static final int special_moments = 2131886924;
    public static final int sport = 2131886925;
    public static final int spring = 2131886926;
    public static final int st_valentines_day = 2131886927;
    public static final int stars = 2131886928;
    public static final int status_bar_notification_info_overflow = 2131886930;
    public static final int stay_home = 2131886931;
    public static final int stickers = 2131886932;
    public static final int stickers_13_name = 2131886933;
    public static final int stickers_18_pack = 2131886934;
    public static final int stickers_2_pack = 2131886935;
    public static final int stickers_8_pack_name = 2131886936;
    public static final int stickers_christmas_pack = 2131886937;
    public static final int stickers_common_description = 2131886938;
    public static final int stickers_pack = 2131886939;
    public static final int stickers_pack_10_name = 2131886940;
    public static final int stickers_pack_12_name = 2131886941;
    public static final int stickers_pack_25_name = 2131886942;
    public static final int stickers_pack_6_name = 2131886943;
    public static final int stickers_pack_7_name = 2131886944;
    public static final int stickers_pack_9_name = 2131886945;
    public static final int stickers_romantic_pack = 2131886946;
    public static final int stickers_summer_love_pack = 2131886947;
    public static final int style = 2131886954;
    /**
     * The order is by character, not by the number in the name. The field style_10 (2131886956)
     * sits between style_1 (2131886955) and style_2 (2131886957), because the character 0 sorts
     * before the underscore-free end of style_2. A caller that needs style_1 through style_10 in
     * numeric order cannot take these fields in declaration order or by ascending value.
     */
    public static final int style_1 = 2131886955;
    public static final int style_10 = 2131886956;
    public static final int style_2 = 2131886957;
    public static final int style_3 = 2131886958;
    public static final int style_4 = 2131886959;
    public static final int style_5 = 2131886960;
    public static final int style_6 = 2131886961;
    public static final int style_7 = 2131886962;
    public static final int style_8 = 2131886963;
    public static final int style_9 = 2131886964;
    public static final int subscribe = 2131886965;
    public static final int subscription = 2131886966;
    public static final int subscription_effects_unlocked = 2131886967;
    public static final int subscription_filters_unlocked = 2131886968;
    public static final int subscription_frames_unlocked = 2131886969;
    public static final int subscription_message = 2131886970;
    public static final int subscription_no_ads = 2131886971;
    public static final int subscription_stickers_unlocked = 2131886972;
    public static final int subscription_trial_message = 2131886973;
    public static final int summary_collapsed_preference_list = 2131886974;
    public static final int summer = 2131886975;
    public static final int summer_backgrounds = 2131886976;
    public static final int sun = 2131886977;
    public static final int sup = 2131886978;
    /**
     * This name also sorts as a longer string after its prefix, sup (2131886978), and receives the
     * next value, 2131886979. The next field, sweets, is 2131886981, which leaves 2131886980
     * unnamed.
     */
    public static final int supportRequestPro = 2131886979;
    public static final int sweets = 2131886981;
    public static final int system_gallery = 2131886982;
    public static final int techno = 2131886983;
    public static final int text_alignment = 2131886984;
    public static final int text_backgorund = 2131886985;
    public static final int text_border = 2131886986;
    public static final int text_color = 2131886987;
    public static final int text_editor = 2131886988;
    public static final int text_editor_path = 2131886989;
    public static final int text_font = 2131886990;
    public static final int text_glow = 2131886991;
    public static final int text_letter_spacing = 2131886992;
    public static final int text_line_spacing = 2131886993;
    public static final int text_mirror = 2131886994;
    public static final int text_mirror_level = 2131886995;
    public static final int text_need_set_app_permissions = 2131886996;
    public static final int text_path_start_offset = 2131886997;
    public static final int text_shadow = 2131886998;
    public static final int text_size = 2131886999;
    /**
     * The values cross from 2131886999 to 2131887000 here, but the list continues with no gap and
     * keeps rising by one through the following text and texture fields.
     */
    public static final int text_stickers = 2131887000;
    public static final int text_styles = 2131887001;
    public static final int text_type_message_here = 2131887002;
    public static final int textile_backgrounds = 2131887003;
    public static final int texture = 2131887004;
    public static final int textures_art_flowers_pack = 2131887005;
    public static final int textures_christmas_pack = 2131887006;
    public static final int textures_common_description = 2131887007;
    public static final int textures_flowers_pack = 2131887008;
    public static final int textures_holidays_pack = 2131887009;
    public static final int textures_pack_8_name = 2131887010;
    public static final int textures_pack_9_name = 2131887011;
    public static final int textures_romantic_pack = 2131887012;
    public static final int thanks_for_purchase = 2131887013;
    public static final int theme = 2131887014;
    public static final int three_month_for = 2131887015;
    public static final int three_months = 2131887016;
    public static final int title_audio = 2131887017;
    public static final int title_permission_error = 2131887018;
    public static final int title_permission_required = 2131887019;
    public static final int to_save_your_work_now = 2131887020;
    public static final int total_price = 2131887022;
    public static final int trails = 2131887023;
    public static final int transport = 2131887030;
    public static final int travel = 2131887031;
    public static final int trim_title = 2131887032;
    public static final int twelve_month_for = 2131887033;
    public static final int twelve_months = 2131887034;
    /**
     * This gap is three: twelve_months is 2131887034 and unicorn is 2131887037, so 2131887035 and
     * 2131887036 have no name here.
     */
    public static final int unicorn = 2131887037;
    public static final int uninstall = 2131887038;
    public static final int uninstall_pack_message = 2131887039;
    public static final int unlock_all_with_premium_subscription = 2131887041;
    public static final int unlock_it_forever = 2131887042;
    public static final int users_styles = 2131887045;
    public static final int v7_preference_off = 2131887046;
    public static final int v7_preference_on = 2131887047;
    public static final int vertical_text_help = 2131887048;
    public static final int warning = 2131887049;
    public static final int watches = 2131887050;
    public static final int watermark_btn_text = 2131887051;
    public static final int wedding_decor = 2131887055;
    public static final int winter = 2131887056;
    public static final int winter_holidays = 2131887057;
    public static final int winter_kids = 2131887058;
    public static final int woman = 2131887059;
    public static final int world_cup_stickers = 2131887060;
    /**
     * This last field holds the largest value, 2131887074. The list runs from 2131886096 to this
     * value, a span of 979 values counting both ends. It has 587 fields, one on each declaration
     * line, so 392 values within the span have no field in this class. Every value is positive and
     * below Integer.MAX_VALUE (2147483647), so none is zero or negative. However, adding an offset
     * of more than 15596573 to this value would overflow int.
     */
    public static final int yes = 2131887074;
}
