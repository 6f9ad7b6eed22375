/*
 * Shows the settings screen and keeps each preference's summary and enabled state in step with the
 * default SharedPreferences. onCreate loads the preference XML resources chosen by the PACKAGE
 * string, and onActivityCreated fetches the shared preferences. On each resume, refreshPreferences
 * installs click handlers, seeds missing defaults and replays onPreferenceUpdated for every stored
 * key, and only then is the fragment registered for change callbacks, which it drops again in
 * onPause. Every later change goes through onPreferenceUpdated, which first sets printer-option
 * enablement and then the summary.
 */
package cloud.beltetix.agent;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.InputType;

import java.util.Map;

import app.prefs.PreferenceDefaults;
import cloud.beltetix.agent.payment.ProviderFactory;
import cloud.beltetix.common.view.IntListPreference;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, LoginResult {
    /**
     * Assigned in onActivityCreated; onResume, onPause and the change callback all read it and run
     * after that step in the fragment lifecycle.
     */
    protected SharedPreferences preferences;

    /**
     * Fills the provider list, makes "-1" the selection when nothing is stored, and installs a
     * click handler that opens the chosen provider's own settings for the current cashier.
     */
    private void setupEcashPreference() {
        final ListPreference ecashProviderPreference = (ListPreference) findPreference("ecash_provider");
        ecashProviderPreference.setEntries(ArrayResources.ecash_provider_entries);
        ecashProviderPreference.setEntryValues(ArrayResources.ecash_provider_values);
        Preference settingsPreference = findPreference("ecash_provider_settings");
        String provider = preferences.getString("ecash_provider", "-1");
        // "-1" marks no provider; setValue persists it, so the stored value and the list selection
        // agree and updateSummary can parse it.
        if (provider.equals("-1")) {
            ecashProviderPreference.setValue("-1");
        }

        updateSummary("ecash_provider");

        // Read once per setup, so a later change to cashier_id is only seen after the next
        // onResume reruns this method.
        final String cashierId = preferences.getString("cashier_id", "unidentified");
        settingsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String value = ecashProviderPreference.getValue();
                // Every path returns true, so the click is always consumed even when nothing
                // opens; a null value or an id of zero or less, such as "-1", stops here.
                if (value == null) {
                    return true;
                }

                int ecashProviderId = Integer.parseInt(value);
                if (ecashProviderId <= 0) {
                    return true;
                }

                Activity activity = getActivity();
                ProviderFactory.PaymentProvider paymentProvider = ProviderFactory.createProvider(ecashProviderId);
                // A null from createProvider ends the click with nothing opened.
                if (paymentProvider == null) {
                    return true;
                }

                // When the provider's app is not installed the click does nothing visible.
                if (paymentProvider.isAppInstalled(activity)) {
                    paymentProvider.openSettings(activity, cashierId);
                }
                return true;
            }
        });
    }

    private void setupPrinterPreferences() {
        Preference devicePreference = findPreference("printer_device");
        String device = preferences.getString("printer_device", null);
        // On first run "none" is stored so that this method and updatePrinterOptionsEnabled, which
        // defaults to "none", read the same value.
        if (device == null) {
            device = "none";
            preferences.edit().putString("printer_device", device).apply();
        }
        if ("none".equals(device)) {
            devicePreference.setSummary(getString(ResourceIds.pref_printer_device_none_entry));
        } else {
            // Any stored value other than "none" is used as a Bluetooth hardware address, and the
            // summary shows that device's name.
            BluetoothDevice selectedDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device);
            devicePreference.setSummary(selectedDevice.getName());
        }
        devicePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                PrinterDeviceDialog printerDeviceDialog = PrinterDeviceDialog.newInstance(
                        "printer_device",
                        getString(ResourceIds.pref_printer_device_title),
                        getString(ResourceIds.pref_printer_device_none_entry),
                        "settings_fragment"
                );
                printerDeviceDialog.show(getFragmentManager(), "printer_fragment");
                return true;
            }
        });

        Preference printerSettings = findPreference("printer_settings");
        printerSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                //noinspection ConstantConditions
                getFragmentManager().beginTransaction()
                        .replace(android.R.id.content, new PrinterSettingsFragment())
                        .addToBackStack(null).commit();
                return true;
            }
        });

        // Each of these three flags is seeded false only when the screen has the preference and
        // nothing is stored, so an existing choice is never overwritten.
        if (findPreference("auto_printing") != null && !preferences.contains("auto_printing")) {
            preferences.edit().putBoolean("auto_printing", false).apply();
        }

        if (findPreference("full_check_print") != null && !preferences.contains("full_check_print")) {
            preferences.edit().putBoolean("full_check_print", false).apply();
        }

        if (findPreference("is_show_free_price") != null && !preferences.contains("is_show_free_price")) {
            preferences.edit().putBoolean("is_show_free_price", false).apply();
        }

    }

    protected void refreshPreferences() {
        Preference registrationPreference = findPreference("registration");
        registrationPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Activity activity = getActivity();
                // An activity that implements LoginResultListener handles login itself and
                // receives this fragment as the LoginResult; any other activity gets the dialog.
                if (activity instanceof LoginResultListener) {
                    ((LoginResultListener) activity).onResult(SettingsFragment.this);
                } else {
                    showRegistrationDialog();
                }
                return true;
            }
        });
        // Falls back to the summary from XML, so that summary must be non-null or toString fails.
        registrationPreference.setSummary(preferences.getString("registration", registrationPreference.getSummary().toString()));

        // Runs before setupPrinterPreferences so a stored printer turns auto printing on first:
        // with a device stored and no flag, it becomes true; on a fresh install printer_device is
        // null here, so the later seeding stores false instead.
        if (preferences.getString("printer_device", null) != null && !preferences.contains("auto_printing")) {
            preferences.edit().putBoolean("auto_printing", true).apply();
        }
        setupPrinterPreferences();
        setupEcashPreference();

        // Replays every stored key, including ones just written with apply, so summaries and
        // enabled states match saved values; a key with no preference on screen finds null and
        // matches no branch in updateSummary.
        Map<String, ?> map = preferences.getAll();
        for (String key : map.keySet()) {
            onPreferenceUpdated(key);
        }

        Preference debugPreference = findPreference("debug");
        if (debugPreference != null) {
            //noinspection ConstantConditions
            getPreferenceScreen().removePreference(debugPreference);
        }
    }

    public void showRegistrationDialog() {
        DialogFragment newFragment = new LoginDialogFragment();
        FragmentManager fragmentManager = getFragmentManager();
        newFragment.show(fragmentManager, "registration");
    }

    @SuppressWarnings({"deprecation", "NullableProblems"})
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @SuppressWarnings({"deprecation", "NullableProblems"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each returned resource is added in order, so the screens stack in the order
        // PreferenceDefaults lists them.
        Integer[] prefResources = PreferenceDefaults.getPreferenceIds(getString(ResourceIds.PACKAGE));
        for (Integer resource : prefResources) {
            addPreferencesFromResource(resource);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here stops change callbacks from reaching the fragment while it is paused.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshPreferences();
        // Registered only after refreshPreferences, whose own replay already covers the values it
        // writes.
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        onPreferenceUpdated(key);
    }

    @SuppressWarnings("deprecation")
    private void updateSummary(String preferenceName) {
        Preference preference = findPreference(preferenceName);
        // Branch order matters: the "ecash_provider" name check must come before the generic
        // ListPreference branch because it also enables the settings entry.
        if (preference instanceof EditTextPreference) {
            EditTextPreference textPreference = (EditTextPreference) preference;
            // Password-type fields keep their summary unchanged, so the stored secret is never
            // shown.
            if (!isPasswordInputType(textPreference.getEditText().getInputType())) {
                textPreference.setSummary(textPreference.getText());
            }
        } else if (ObjectUtils.equal(preferenceName, "ecash_provider")) {
            Preference settingsPreference = findPreference("ecash_provider_settings");
            // Example: "-1" parses to -1, not above 0, so the settings entry is disabled; "2"
            // enables it.
            settingsPreference.setEnabled(Integer.parseInt(preferences.getString("ecash_provider", "-1")) > 0);
            preference.setSummary(((ListPreference) preference).getEntry());
        } else if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            preference.setSummary(listPreference.getEntry());
        } else if (preference instanceof IntListPreference) {
            IntListPreference listPreference = (IntListPreference) preference;
            preference.setSummary(listPreference.getSelectedEntry());
        } else if (ObjectUtils.equal(preferenceName, "registration")) {
            preference.setSummary(preferences.getString(preferenceName, getString(ResourceIds.enter_to_login)));
        }
    }

    private void updatePrinterOptionsEnabled(String key) {
        // Only the printer_device key changes enablement; printer_settings and printer_test are
        // looked up without null checks, so the screen must contain both.
        if (ObjectUtils.equal(key, "printer_device")) {
            String device = preferences.getString("printer_device", "none");
            // Example: "none" gives false and disables settings, test page, auto printing and full
            // check printing together.
            boolean printerSelected = !ObjectUtils.equal(device, "none");
            findPreference("printer_settings").setEnabled(printerSelected);
            findPreference("printer_test").setEnabled(printerSelected);

            Preference autoPrintingPreference = findPreference("auto_printing");
            if (autoPrintingPreference != null) {
                autoPrintingPreference.setEnabled(printerSelected);
            }

            Preference fullCheckPrintPreference = findPreference("full_check_print");
            if (fullCheckPrintPreference != null) {
                fullCheckPrintPreference.setEnabled(printerSelected);
            }
        }
    }

    private void onPreferenceUpdated(String key) {
        // Enablement is updated before the summary for each key, both from the change callback and
        // from the replay in refreshPreferences.
        updatePrinterOptionsEnabled(key);
        updateSummary(key);
    }

    // A password input type (plain, visible, web or numeric password) keeps its value out of the summary
    private boolean isPasswordInputType(int inputType) {
        // Variations are values within their class, not bit flags: compare class and variation whole.
        final int variation = inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        // Example: 0x81 (TYPE_CLASS_TEXT with TYPE_TEXT_VARIATION_PASSWORD) plus the flag
        // TYPE_TEXT_FLAG_NO_SUGGESTIONS 0x80000 masks back to 0x81 and matches, while the web edit
        // text variation 0xA1 also has bit 0x80 set yet matches nothing.
        return variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                || variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                || variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                || variation == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }
}
