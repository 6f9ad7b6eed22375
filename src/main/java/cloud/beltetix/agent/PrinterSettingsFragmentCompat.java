/*
 * Shows the printer settings screen from a preference resource and keeps each list preference's
 * summary equal to the entry it has chosen. onActivityCreated fetches the default shared
 * preferences. onResume fills the code-page list, refreshes the summary of every stored key and
 * then registers the fragment as the change listener, and onPause removes it again. From then on,
 * each change rewrites a single summary, and callbacks arrive only while the fragment is resumed.
 */
package cloud.beltetix.agent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Same printer settings screen as PrinterSettingsFragment, built on the androidx preference
 * classes.
 */
public class PrinterSettingsFragmentCompat extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Assigned in onActivityCreated, which runs before onResume, so onResume and onPause find it
     * already set.
     */
    private SharedPreferences preferences;

    @Override
    public void onPause() {
        super.onPause();

        // Removes the change listener that onResume registers.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        ListPreference pageList = findPreference("printer_code_page");
        // The entries are filled before the summaries are refreshed, because the code-page list
        // can only show its chosen entry once it has entries to match the stored value against.
        setCodePageEntries(pageList);

        // Refreshes every stored key's summary before listening for further changes.
        Map<String, ?> values = preferences.getAll();
        // getAll returns only keys that have been stored, so a preference that was never saved
        // keeps its resource summary until it first changes.
        for (String key: values.keySet()) {
            updateSummary(key);
        }

        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(PreferenceResources.preferences_printer_settings);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Context context = getContext();
        // preferences is assigned only when a context is available.
        if (context != null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        updateSummary(key);
    }

    /**
     * Same 81 choices as PrinterSettingsFragment: "none", 0–32 and 50–96. Entries and values must
     * stay index-aligned.
     */
    private void setCodePageEntries(ListPreference pageList) {
        List<CharSequence> entries = new ArrayList<>();
        List<CharSequence> values = new ArrayList<>();
        entries.add(getString(ResourceIds.pref_printer_codepage_none_entry));
        values.add("none");

        // Each label is the same decimal string as its stored value, so a stored "17" is shown as
        // "17".
        for (Integer i = 0; i <= 32; i++) {
            entries.add(i.toString());
            values.add(i.toString());
        }

        // The numbers 33 to 49 are never offered.
        for (Integer i = 50; i <= 96; i++) {
            entries.add(i.toString());
            values.add(i.toString());
        }

        pageList.setEntries(entries.toArray(new CharSequence[entries.size()]));
        // Both arrays are sized from entries; that size fits values too, because every step above
        // adds exactly one item to each list.
        pageList.setEntryValues(values.toArray(new CharSequence[entries.size()]));
    }

    private void updateSummary(String key) {
        Preference preference = findPreference(key);
        // Only list preferences get a summary. Other keys are skipped.
        if (preference instanceof ListPreference) {
            ListPreference list = (ListPreference) preference;
            // getEntry is the label that matches the stored value, or null when the value is not
            // among the entries, and null leaves the summary empty.
            preference.setSummary(list.getEntry());
        }
    }
}
