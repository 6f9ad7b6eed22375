/*
 * Shows the printer preferences loaded from an XML resource and keeps each list preference's
 * summary equal to its selected entry. On every resume it rebuilds the code page choices and
 * refreshes all summaries, then listens for changes until the next pause.
 */
package cloud.beltetix.agent;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PrinterSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private SharedPreferences preferences;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onActivityCreated runs before onResume, so preferences is set by the time onResume and
        // onPause use it.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(PreferenceResources.preferences_printer_settings);
    }

    @Override
    public void onPause() {
        super.onPause();

        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The code page list is built in code rather than from the XML, and it is rebuilt on each
        // resume.
        ListPreference pageList = (ListPreference) findPreference("printer_code_page");
        setCodePageEntries(pageList);

        // Refreshes the summary of every stored key. Keys without a matching ListPreference on
        // this screen are skipped by updateSummary.
        Map<String, ?> values = preferences.getAll();
        for (String key: values.keySet()) {
            updateSummary(key);
        }

        // The listener is active only between onResume and onPause. Changes made while paused are
        // picked up by the full refresh on the next resume.
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        updateSummary(key);
    }

    private void updateSummary(String key) {
        Preference preference = findPreference(key);
        if (preference instanceof ListPreference) {
            ListPreference list = (ListPreference) preference;
            preference.setSummary(list.getEntry());
        }
    }

    private void setCodePageEntries(ListPreference pageList) {
        List<CharSequence> entries = new ArrayList<>();
        List<CharSequence> values = new ArrayList<>();
        entries.add(getString(ResourceIds.pref_printer_codepage_none_entry));
        values.add("none");

        // The list holds "none", then 0 through 32 and 50 through 96: 1 + 33 + 47 = 81 items.
        // Entries and values are identical except for the first item.
        for (Integer i = 0; i <= 32; i++) {
            entries.add(i.toString());
            values.add(i.toString());
        }

        for (Integer i = 50; i <= 96; i++) {
            entries.add(i.toString());
            values.add(i.toString());
        }

        pageList.setEntries(entries.toArray(new CharSequence[entries.size()]));
        // Sizing the values array by entries.size() works because both lists grow together and
        // always have the same length.
        pageList.setEntryValues(values.toArray(new CharSequence[entries.size()]));
    }
}
