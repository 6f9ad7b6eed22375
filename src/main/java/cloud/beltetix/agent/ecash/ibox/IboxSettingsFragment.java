/*
 * Preference screen for the ibox provider. It shows the stored login as the summary of the login
 * entry, opens LoginDialogFragment to change the credentials, launches the external payment app,
 * and offers a test purchase through provider id 2. Preferences are fetched in onActivityCreated,
 * which runs before onResume, so bindPreferences and the listener registration always have them.
 * The change listener is registered only between onResume and onPause and keeps summaries in step
 * with saved values, including the login written by the dialog.
 */
package cloud.beltetix.agent.ecash.ibox;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import cloud.beltetix.agent.ObjectUtils;
import cloud.beltetix.agent.PreferenceResources;
import cloud.beltetix.agent.ResourceIds;
import cloud.beltetix.agent.payment.TestPurchaseFragment;
import cloud.beltetix.common.view.IntListPreference;

public class IboxSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Default shared preferences, the same store that IboxPaymentProvider.loadCredentials reads;
     * set in onActivityCreated.
     */
    private SharedPreferences preferences;

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(PreferenceResources.preferences_ibox);
    }

    /**
     * Runs on every resume, so click listeners and the login summary are reapplied from current
     * storage each time the screen returns.
     */
    private void bindPreferences() {
        Preference registrationButton = findPreference(IboxPaymentProvider.LOGIN_KEY);
        registrationButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DialogFragment dialogFragment = new LoginDialogFragment();
                dialogFragment.show(getFragmentManager(), "registration");
                return true;
            }
        });
        // Shows the stored login, or the summary from the XML resource when no login has been
        // saved yet.
        registrationButton.setSummary(preferences.getString(IboxPaymentProvider.LOGIN_KEY, registrationButton.getSummary().toString()));
        Preference appForIboxButton = findPreference("connect_ibox_device");
        appForIboxButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage("com.devreactor.ibox.pro");
                // A null launch intent means the app is absent or has no launcher entry; the click
                // is then consumed with no action.
                if (launchIntent != null) {
                    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    startActivity(launchIntent);
                }
                return true;
            }
        });
        Preference testPurchasePreference = findPreference("purchase_test");
        testPurchasePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Id 2 selects IboxPaymentProvider; no user id is passed.
                DialogFragment dialogFragment = TestPurchaseFragment.newInstance(2, null);
                dialogFragment.show(getFragmentManager(), "test_purchase_fragment");
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        bindPreferences();
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Preference pref = findPreference(key);
        // List preferences show their selected entry; the login key shows the saved login, or the
        // enter-to-login prompt when the value is removed.
        if (pref instanceof ListPreference) {
            ListPreference listPref = (ListPreference) pref;
            pref.setSummary(listPref.getEntry());
        } else if (pref instanceof IntListPreference) {
            IntListPreference listPref = (IntListPreference) pref;
            pref.setSummary(listPref.getEntry());
        } else if(ObjectUtils.equal(key, IboxPaymentProvider.LOGIN_KEY)){
            pref.setSummary(sharedPreferences.getString(key, getString(ResourceIds.enter_to_login)));
        }
    }
}
