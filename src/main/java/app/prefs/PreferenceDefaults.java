/*
 * Maps a mode string to the preference XML resource ids for that mode and loads their declared
 * default values into the app's default shared preferences. applyDefaults calls getPreferenceIds
 * once, then passes each returned id, in array order, to PreferenceManager.setDefaultValues.
 */
package app.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceDefaults {
    /**
     * Every list, the fallback included, contains the agent id, and the transport case swaps in
     * its own account-printing id. A null modeValue makes the String switch throw
     * NullPointerException; any unmatched string falls to default, which returns two ids.
     */
    public static Integer[] getPreferenceIds(String modeValue) {
        switch (modeValue) {
            case "cloud.beltetix.auto":
                return new Integer[]{
                        PreferenceIds.preferences_account_printing,
                        PreferenceIds.preferences_auto,
                        PreferenceIds.preferences_email,
                        PreferenceIds.preferences_tax_system,
                        PreferenceIds.preferences_agent
                };
            case "cloud.beltetix.transport":
                return new Integer[]{
                        PreferenceIds.preferences_account_printing_transport,
                        PreferenceIds.preferences_transport,
                        PreferenceIds.preferences_email,
                        PreferenceIds.preferences_agent
                };
            case "cloud.beltetix.agent":
                return new Integer[]{
                        PreferenceIds.preferences_account_printing,
                        PreferenceIds.preferences_tax_system,
                        PreferenceIds.preferences_agent
                };
            case "cloud.beltetix.cashier":
                return new Integer[]{
                        PreferenceIds.preferences_account_printing,
                        PreferenceIds.preferences_cashier,
                        PreferenceIds.preferences_email,
                        PreferenceIds.preferences_tax_system,
                        PreferenceIds.preferences_agent
                };
            default:
                return new Integer[]{
                        PreferenceIds.preferences_account_printing,
                        PreferenceIds.preferences_agent
                };
        }
    }

    /**
     * forceRefresh is unboxed for the readAgain argument, so null throws NullPointerException.
     * setDefaultValues only fills keys with no stored value, so defaults never overwrite existing
     * ones; the agent mode value makes three calls.
     */
    public static void applyDefaults(Context context, String modeValue, Boolean forceRefresh) {
        Integer[] preferenceIds = getPreferenceIds(modeValue);
        for (Integer preferenceId : preferenceIds) {
            PreferenceManager.setDefaultValues(context, preferenceId, forceRefresh);
        }
    }
}
