/*
 * Holds fixed int identifiers for named text entries, one public static final field per entry,
 * with values increasing in declaration order. Code reads an entry by passing the constant to a
 * lookup such as getString, as SettingsFragment does for the package name, the printer-device
 * labels and the login prompt. Because every field is a compile-time constant, Java inlines its
 * value into each caller, so a changed number only reaches code that is recompiled.
 */
package cloud.beltetix.agent;

/**
 * Silences every warning for the class, including naming checks that would otherwise flag the mix
 * of upper-case names and lower snake-case names below.
 */
@SuppressWarnings("ALL")
public final class ResourceIds {

    /**
     * The upper-case names come first and take the lowest values; of them only PACKAGE is read by
     * SettingsFragment.
     */
    public static final int APP_VERSION = 2131558400;
    public static final int IBOX_SETTINGS = 2131558401;
    public static final int MAIN_ACTIVITY = 2131558402;
    /**
     * SettingsFragment.onCreate passes the text behind this id to
     * PreferenceDefaults.getPreferenceIds, and the array it gets back decides which preference
     * screens are loaded, so this entry's text selects the whole settings layout.
     */
    public static final int PACKAGE = 2131558403;
    public static final int SETTINGS_MASTER_NAME = 2131558404;
    public static final int abc_action_bar_home_description = 2131558405;
    public static final int abc_action_bar_up_description = 2131558406;
    public static final int abc_action_menu_overflow_description = 2131558407;
    public static final int abc_action_mode_done = 2131558408;
    public static final int abc_activity_chooser_view_see_all = 2131558409;
    public static final int abc_activitychooserview_choose_application = 2131558410;
    public static final int abc_capital_off = 2131558411;
    public static final int abc_capital_on = 2131558412;
    public static final int abc_menu_alt_shortcut_label = 2131558413;
    public static final int abc_menu_ctrl_shortcut_label = 2131558414;
    public static final int abc_menu_delete_shortcut_label = 2131558415;
    public static final int abc_menu_enter_shortcut_label = 2131558416;
    public static final int abc_menu_function_shortcut_label = 2131558417;
    public static final int abc_menu_meta_shortcut_label = 2131558418;
    public static final int abc_menu_shift_shortcut_label = 2131558419;
    public static final int abc_menu_space_shortcut_label = 2131558420;
    public static final int abc_menu_sym_shortcut_label = 2131558421;
    public static final int abc_prepend_shortcut_label = 2131558422;
    public static final int abc_search_hint = 2131558423;
    public static final int abc_searchview_description_clear = 2131558424;
    public static final int abc_searchview_description_query = 2131558425;
    public static final int abc_searchview_description_search = 2131558426;
    public static final int abc_searchview_description_submit = 2131558427;
    public static final int abc_searchview_description_voice = 2131558428;
    public static final int abc_shareactionprovider_share_with = 2131558429;
    public static final int abc_shareactionprovider_share_with_application = 2131558430;
    public static final int abc_toolbar_collapse_description = 2131558431;
    public static final int app_name = 2131558432;
    /**
     * The same name is used as a literal SharedPreferences key in SettingsFragment; that key is
     * the string, not this int, so renaming one does not rename the other.
     */
    public static final int auto_printing = 2131558433;
    public static final int available_device = 2131558434;
    public static final int bluetooth_is_not_available = 2131558435;
    public static final int btn_print = 2131558436;
    public static final int button_ok = 2131558437;
    public static final int cash_title = 2131558438;
    public static final int cashier_family = 2131558439;
    public static final int cashier_name = 2131558440;
    public static final int close = 2131558441;
    public static final int common_google_play_services_enable_button = 2131558443;
    public static final int common_google_play_services_enable_text = 2131558444;
    public static final int common_google_play_services_enable_title = 2131558445;
    public static final int common_google_play_services_install_button = 2131558446;
    public static final int common_google_play_services_install_text = 2131558447;
    public static final int common_google_play_services_install_title = 2131558448;
    public static final int common_google_play_services_notification_channel_name = 2131558449;
    public static final int common_google_play_services_notification_ticker = 2131558450;
    public static final int common_google_play_services_unknown_issue = 2131558451;
    public static final int common_google_play_services_unsupported_text = 2131558452;
    public static final int common_google_play_services_update_button = 2131558453;
    public static final int common_google_play_services_update_text = 2131558454;
    public static final int common_google_play_services_update_title = 2131558455;
    public static final int common_google_play_services_updating_text = 2131558456;
    public static final int common_google_play_services_wear_update_text = 2131558457;
    public static final int common_open_on_phone = 2131558458;
    public static final int common_signin_button_text = 2131558459;
    public static final int common_signin_button_text_long = 2131558460;
    public static final int copy = 2131558461;
    public static final int default_nds = 2131558462;
    public static final int default_place = 2131558463;
    public static final int default_place_category = 2131558464;
    public static final int demo_mode_note = 2131558466;
    public static final int demo_mode_title_note = 2131558467;
    public static final int dialog_title_cash_payment = 2131558468;
    public static final int dialog_title_ecash_payment = 2131558469;
    public static final int ecash_offer_button = 2131558470;
    public static final int ecash_purchase_test = 2131558471;
    public static final int ecash_purchase_test_amount = 2131558472;
    public static final int ecash_purchase_test_email = 2131558473;
    public static final int ecash_status_payment_success = 2131558474;
    public static final int ecash_test = 2131558475;
    public static final int ecash_title = 2131558476;
    public static final int enable_bluetooth = 2131558477;
    public static final int enable_bluetooth_progress = 2131558478;
    /**
     * Shown as the registration summary by SettingsFragment.updateSummary when no "registration"
     * value is stored.
     */
    public static final int enter_to_login = 2131558479;
    public static final int error_authorization = 2131558480;
    public static final int error_authorization_cancel = 2131558481;
    public static final int error_authorization_desc = 2131558482;
    public static final int error_authorization_go_settings = 2131558483;
    public static final int error_authorization_unavailable = 2131558484;
    public static final int error_invalid_card_provider = 2131558485;
    public static final int error_payment_reversal = 2131558486;
    public static final int error_registration_unavailable = 2131558487;
    public static final int error_security_provider_installer = 2131558488;
    public static final int error_unknown = 2131558489;
    public static final int expand_button_title = 2131558490;
    /**
     * Shares its name with the literal "full_check_print" preference key in SettingsFragment,
     * which is independent of this constant.
     */
    public static final int full_check_print = 2131558492;
    /**
     * Shares its name with the literal "is_show_free_price" key that SettingsFragment seeds to
     * false when absent; the key string and this int are separate.
     */
    public static final int is_show_free_price = 2131558498;
    public static final int login_error = 2131558499;
    public static final int login_error_invalid_credentials = 2131558500;
    public static final int login_error_unavailable = 2131558501;
    public static final int nds_sum = 2131558502;
    public static final int not_set = 2131558503;
    public static final int payment_canceled = 2131558504;
    public static final int permission_bt_scan_rationale = 2131558505;
    public static final int permissions_ok = 2131558506;
    public static final int pref_about_version_title = 2131558507;
    public static final int pref_auto_place_category = 2131558508;
    public static final int pref_cat_about_title = 2131558509;
    public static final int pref_cat_account_title = 2131558510;
    public static final int pref_cat_debug_title = 2131558511;
    public static final int pref_cat_printing_title = 2131558512;
    public static final int pref_default_email_title = 2131558513;
    public static final int pref_default_nds = 2131558514;
    public static final int pref_default_place = 2131558515;
    public static final int pref_default_place_category = 2131558516;
    public static final int pref_default_product_name = 2131558517;
    public static final int pref_ecash_setting_header = 2131558518;
    public static final int pref_ecash_setting_select_provider = 2131558519;
    public static final int pref_ecash_setting_summary = 2131558520;
    public static final int pref_ecash_setting_title = 2131558521;
    public static final int pref_ibox_cat_device_title = 2131558522;
    public static final int pref_ibox_connect_device = 2131558523;
    public static final int pref_ibox_device_title = 2131558524;
    public static final int pref_ibox_login = 2131558525;
    public static final int pref_ibox_password = 2131558526;
    public static final int pref_mode_title = 2131558527;
    public static final int pref_place_auto = 2131558528;
    public static final int pref_printer_charset_title = 2131558529;
    public static final int pref_printer_code_page_title = 2131558530;
    public static final int pref_printer_codepage_none_entry = 2131558531;
    /**
     * Used twice in SettingsFragment: as the printer summary when the stored device is "none", and
     * as the none-entry label handed to PrinterDeviceDialog.
     */
    public static final int pref_printer_device_none_entry = 2131558532;
    /**
     * Passed to PrinterDeviceDialog.newInstance as the dialog title when the printer device
     * preference is clicked.
     */
    public static final int pref_printer_device_title = 2131558533;
    public static final int pref_printer_model_title = 2131558534;
    public static final int pref_printer_setting_summary = 2131558535;
    public static final int pref_printer_setting_title = 2131558536;
    public static final int pref_printer_test_page_summary = 2131558537;
    public static final int pref_printer_test_page_title = 2131558538;
    public static final int pref_product_name_category = 2131558539;
    public static final int pref_registration_login_title = 2131558540;
    public static final int pref_registration_password_title = 2131558541;
    public static final int pref_registration_title = 2131558542;
    public static final int pref_rpc_url_title = 2131558543;
    public static final int pref_sno_default = 2131558544;
    public static final int pref_sno_title = 2131558545;
    public static final int preference_copied = 2131558546;
    public static final int print_canceled = 2131558547;
    public static final int print_confirmation_message = 2131558548;
    public static final int print_confirmation_message_no_print = 2131558549;
    public static final int print_receipt_copy_confirmation = 2131558550;
    public static final int print_receipt_unavailable = 2131558551;
    public static final int print_test_page_confirmation = 2131558552;
    public static final int printer_is_not_available = 2131558553;
    public static final int printer_is_not_configured = 2131558554;
    public static final int product_full_name = 2131558555;
    public static final int product_sort_price = 2131558556;
    public static final int purchase_error = 2131558558;
    public static final int reader_no_selected = 2131558559;
    public static final int receipt_data_error = 2131558560;
    public static final int registration_button = 2131558561;
    public static final int registration_successful = 2131558562;
    public static final int registration_title = 2131558563;
    public static final int routes = 2131558564;
    public static final int search = 2131558565;
    public static final int search_menu_title = 2131558566;
    public static final int search_progress = 2131558567;
    public static final int settings_title = 2131558568;
    public static final int sno_default = 2131558569;
    public static final int sno_title = 2131558570;
    public static final int status_bar_notification_info_overflow = 2131558571;
    public static final int summary_collapsed_preference_list = 2131558572;
    public static final int test_purchase_note = 2131558573;
    public static final int total = 2131558574;
    public static final int v7_preference_off = 2131558575;
    public static final int v7_preference_on = 2131558576;
    public static final int wrong_service_url = 2131558577;
}
