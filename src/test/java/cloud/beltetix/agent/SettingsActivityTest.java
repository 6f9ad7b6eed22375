package cloud.beltetix.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.preference.PreferenceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void launcherShowsTheAgentScreens() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("settings_fragment");
        assertNotNull(fragment.findPreference("registration"));
        assertNotNull(fragment.findPreference("tax_system"));
        assertNotNull(fragment.findPreference("ecash_provider"));
        assertEquals(activity.getString(R.string.enter_to_login), fragment.findPreference("registration").getSummary());
    }
}
