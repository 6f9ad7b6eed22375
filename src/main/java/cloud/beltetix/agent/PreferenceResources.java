/*
 * Holds one fixed int identifier for each named preferences group, with values rising by one in
 * declaration order; SettingsFragment does not name these, taking its screen list from
 * PreferenceDefaults.getPreferenceIds instead.
 */
package cloud.beltetix.agent;

public final class PreferenceResources {

    public static final int preferences_account_printing = 2131755008;
    public static final int preferences_account_printing_transport = 2131755009;
    public static final int preferences_agent = 2131755010;
    public static final int preferences_auto = 2131755011;
    public static final int preferences_cashier = 2131755012;
    public static final int preferences_email = 2131755013;
    public static final int preferences_ibox = 2131755014;
    public static final int preferences_printer_settings = 2131755015;
    public static final int preferences_tax_system = 2131755016;
    public static final int preferences_transport = 2131755017;

}
