/*
 * Exercises SettingsActivity's preference fragment. It checks which preferences the screen shows
 * and how summaries and enabled states follow stored values. It also checks the printer settings
 * screen in both its framework and AndroidX fragment forms. Finally, it checks that the payment
 * provider entry opens either a store page or the provider app's own settings. setUp grants
 * BLUETOOTH_CONNECT, starts the activity and finds the fragment by its settings_fragment tag.
 * install makes a package look present to the package manager, and click runs a preference's click
 * listener and returns the activity that click started.
 */
package cloud.beltetix.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import cloud.beltetix.agent.ecash.ibox.IboxSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private SettingsActivity activity;
    private PreferenceFragment fragment;

    @Before
    public void setUp() {
        // Granted before the activity is created, because the fragment is built during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        activity = Robolectric.setupActivity(SettingsActivity.class);
        fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("settings_fragment");
    }

    /** Makes the package's app look installed, with a launcher activity. */
    static void install(String packageName) {
        // Registering a launcher activity for the package is what lets the settings screen see the
        // app as installed.
        ComponentName launcher = new ComponentName(packageName, packageName + ".MainActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    private Intent click(String key) {
        Preference preference = fragment.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        // Drains work the listener may have posted to the main looper before the started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherShowsTheAgentScreens() {
        for (String key : new String[]{"registration", "printer_device", "tax_system", "ecash_provider"}) {
            assertNotNull(key, fragment.findPreference(key));
        }
        // These keys must be absent from this screen.
        assertNull(fragment.findPreference("is_show_free_price"));
        assertNull(fragment.findPreference("debug"));
        // With no registration stored, the summary invites the user to log in.
        assertEquals(activity.getString(R.string.enter_to_login), fragment.findPreference("registration").getSummary());
    }

    @Test
    public void summariesAndPrinterOptionsFollowTheStoredValues() {
        assertEquals(activity.getString(R.string.pref_printer_device_none_entry), fragment.findPreference("printer_device").getSummary());
        assertFalse(fragment.findPreference("printer_settings").isEnabled());
        assertFalse(fragment.findPreference("auto_printing").isEnabled());
        Intent testPage = fragment.findPreference("printer_test").getIntent();
        assertEquals(ReceiptActivity.class.getName(), testPage.getComponent().getClassName());
        assertEquals("test_print", testPage.getStringExtra("action"));

        // Storing a printer address is enough. After the looper idles, every printer option below
        // is enabled.
        TestSupport.prefs().edit().putString("printer_device", "00:11:22:33:44:55").commit();
        shadowOf(Looper.getMainLooper()).idle();
        for (String key : new String[]{"printer_settings", "printer_test", "auto_printing", "full_check_print"}) {
            assertTrue(key, fragment.findPreference(key).isEnabled());
        }
        ((ListPreference) fragment.findPreference("tax_system")).setValue("1");
        assertEquals("УСН доход", fragment.findPreference("tax_system").getSummary());
        TestSupport.prefs().edit().putString("registration", "Петров Олег (+7 900)").commit();
        assertEquals("Петров Олег (+7 900)", fragment.findPreference("registration").getSummary());
    }

    @Test
    public void printerSettingsListTheCodePages() {
        TestSupport.prefs().edit().putString("printer_device", "00:11:22:33:44:55").commit();
        // Replaces the content fragment with the printer settings screen, which is then looked up
        // by android.R.id.content.
        click("printer_settings");
        PreferenceFragment printerSettings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        ListPreference codePage = (ListPreference) printerSettings.findPreference("printer_code_page");
        // 81 entries: a "none" entry first, with the last entry value "96". The summary shows the
        // chosen value itself, here "17".
        assertEquals(81, codePage.getEntries().length);
        assertEquals(activity.getString(R.string.pref_printer_codepage_none_entry), codePage.getEntries()[0]);
        assertEquals("96", codePage.getEntryValues()[80].toString());
        codePage.setValue("17");
        assertEquals("17", codePage.getSummary());

        // The AndroidX host is recreated to check that it keeps exactly one fragment and still
        // reads the "17" stored above.
        PrinterSettingsActivity hosted = Robolectric.buildActivity(PrinterSettingsActivity.class).setup().recreate().get();
        assertEquals(1, hosted.getSupportFragmentManager().getFragments().size());
        PrinterSettingsFragmentCompat compat = (PrinterSettingsFragmentCompat) hosted.getSupportFragmentManager().findFragmentByTag("settings_fragment");
        androidx.preference.ListPreference compatCodePage = compat.findPreference("printer_code_page");
        assertEquals(81, compatCodePage.getEntries().length);
        assertEquals("17", compatCodePage.getSummary());
        ((androidx.preference.ListPreference) compat.findPreference("printer_model")).setValue("mobika");
        assertEquals("Mobika", compat.findPreference("printer_model").getSummary());
    }

    @Test
    public void paymentProviderSettingsOpenTheProvidersApp() {
        // The provider settings entry stays disabled until ecash_provider gets a value.
        assertFalse(fragment.findPreference("ecash_provider_settings").isEnabled());
        ListPreference provider = (ListPreference) fragment.findPreference("ecash_provider");
        provider.setValue("2");
        assertTrue(fragment.findPreference("ecash_provider_settings").isEnabled());
        assertEquals("2can&ibox", provider.getSummary());
        // Without the provider's app, the click opens a market URI. After install, it opens
        // IboxSettingsActivity inside this app.
        assertEquals("market://details?id=com.devreactor.ibox.pro", click("ecash_provider_settings").getDataString());

        install("com.devreactor.ibox.pro");
        assertEquals(IboxSettingsActivity.class.getName(), click("ecash_provider_settings").getComponent().getClassName());

        // For these providers, the click starts the installed package's own SettingsActivity,
        // named after the package.
        String[][] providers = {{"1", "cloud.beltetix.payme"}, {"3", "cloud.beltetix.mpos"}, {"4", "cloud.beltetix.ibox"}};
        for (String[] entry : providers) {
            install(entry[1]);
            provider.setValue(entry[0]);
            assertEquals(entry[1] + ".SettingsActivity", click("ecash_provider_settings").getComponent().getClassName());
        }
    }
}
