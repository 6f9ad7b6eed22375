/*
 * Holds int resource ids for use with Context lookups. SettingsClassResolver reads
 * SETTINGS_MASTER_NAME through Context.getString to get the name of a class to load.
 */
package app.prefs;

public final class ResourceIds {
    /**
     * Each value must match a resource built into the app; a lookup with an id that has no
     * matching resource throws Resources.NotFoundException.
     */
    public static final int MAIN_ACTIVITY = 2131558402;
    public static final int PACKAGE = 2131558403;
    /**
     * Declared without a value and assigned in the static block, so it is not a compile-time
     * constant and callers such as SettingsClassResolver read it from this class when they run
     * rather than holding a copied literal.
     */
    public static final int SETTINGS_MASTER_NAME;
    /**
     * Entries set at declaration, like those above and below, are compile-time constants that Java
     * inlines wherever they are referenced, so a changed value here reaches other classes only
     * after they are rebuilt.
     */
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
    public static final int auto_printing = 2131558433;
    public static final int button_ok = 2131558437;
    public static final int cashier_family = 2131558439;
    public static final int cashier_name = 2131558440;
    public static final int close = 2131558441;
    public static final int ecash_purchase_test = 2131558471;
    public static final int ecash_purchase_test_amount = 2131558472;
    public static final int ecash_purchase_test_email = 2131558473;
    public static final int ecash_test = 2131558475;
    public static final int enter_to_login = 2131558479;
    public static final int error_payment_reversal = 2131558486;
    public static final int full_check_print = 2131558492;
    public static final int is_show_free_price = 2131558498;
    public static final int payment_canceled = 2131558504;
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
    public static final int pref_printer_device_none_entry = 2131558532;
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
    public static final int print_receipt_copy_confirmation = 2131558550;
    public static final int print_receipt_unavailable = 2131558551;
    public static final int product_full_name = 2131558555;
    public static final int product_sort_price = 2131558556;
    public static final int registration_button = 2131558561;
    public static final int registration_title = 2131558563;
    public static final int routes = 2131558564;
    public static final int search_menu_title = 2131558566;
    public static final int settings_title = 2131558568;
    public static final int status_bar_notification_info_overflow = 2131558571;
    public static final int test_purchase_note = 2131558573;

    static {
        // Runs once during class initialization, which Java completes before any other class can
        // read SETTINGS_MASTER_NAME.
        SETTINGS_MASTER_NAME = 2131558404;
    }
}
