/*
 * Holds the int ids of the preference XML resources that PreferenceDefaults passes to
 * PreferenceManager.setDefaultValues.
 */
package app.prefs;

public final class PreferenceIds {
    public static final int preferences_account_printing;
    public static final int preferences_account_printing_transport;
    public static final int preferences_agent;
    public static final int preferences_auto;
    public static final int preferences_cashier;
    public static final int preferences_email;
    public static final int preferences_ibox = 2131755014;
    public static final int preferences_printer_settings = 2131755015;
    public static final int preferences_tax_system;
    public static final int preferences_transport;

    static {
        // Fields assigned here rather than at declaration are not compile-time constants, so other
        // classes read them from this class at run time.
        preferences_account_printing = 2131755008;
        preferences_account_printing_transport = 2131755009;
        preferences_agent = 2131755010;
        preferences_auto = 2131755011;
        preferences_cashier = 2131755012;
        preferences_email = 2131755013;
        preferences_tax_system = 2131755016;
        preferences_transport = 2131755017;
    }
}
