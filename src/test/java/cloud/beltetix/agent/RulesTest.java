/*
 * Checks rules that need no activity. It covers which preference screens PreferenceDefaults gives
 * each application mode, and what tax_system holds after defaults are applied. It also covers the
 * class SettingsClassResolver picks, VAT amounts and rate names from TaxCalculator at different
 * timestamps, and how the KeyValue protobuf message parses, round-trips and merges. The tests are
 * independent of each other and share only the default preferences.
 */
package cloud.beltetix.agent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import android.content.res.Resources;

import app.keyvalue.KeyValue;
import app.prefs.PreferenceDefaults;
import app.prefs.PreferenceIds;
import app.prefs.SettingsClassResolver;
import cloud.beltetix.agent.tax.TaxCalculator;

import com.google.protobuf.ByteString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings defaults per mode, the settings class, VAT and the key/value message. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void defaultsPerMode() throws Exception {
        // The agent mode gets these three screens in this order. An unknown mode gets two, and a
        // null mode throws NullPointerException rather than falling back.
        assertArrayEquals(new Integer[]{PreferenceIds.preferences_account_printing, PreferenceIds.preferences_tax_system,
                PreferenceIds.preferences_agent}, PreferenceDefaults.getPreferenceIds("cloud.beltetix.agent"));
        assertEquals(PreferenceIds.preferences_account_printing_transport,
                (int) PreferenceDefaults.getPreferenceIds("cloud.beltetix.transport")[0]);
        assertEquals(5, PreferenceDefaults.getPreferenceIds("cloud.beltetix.auto").length);
        assertEquals(5, PreferenceDefaults.getPreferenceIds("cloud.beltetix.cashier").length);
        assertEquals(2, PreferenceDefaults.getPreferenceIds("other").length);
        assertThrows(NullPointerException.class, () -> PreferenceDefaults.getPreferenceIds(null));

        // Every other mode's defaults are applied first with true, then the agent's with false.
        // tax_system must end up "-1" after all of them.
        for (String mode : new String[]{"cloud.beltetix.auto", "cloud.beltetix.transport", "cloud.beltetix.cashier", "other"}) {
            PreferenceDefaults.applyDefaults(RuntimeEnvironment.getApplication(), mode, true);
        }
        PreferenceDefaults.applyDefaults(RuntimeEnvironment.getApplication(), "cloud.beltetix.agent", false);
        assertEquals("-1", TestSupport.prefs().getString("tax_system", null));
        assertEquals(SettingsActivity.class, SettingsClassResolver.loadSettingsClass(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void vatByRateCode() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // The second argument is a timestamp. At 0, rate code 1 is 20%; at 1500000000 it is 18%;
        // at 1546289999 it is 20% again.
        TaxCalculator current = new TaxCalculator(res, 0L);
        // Each expected VAT is the tax contained in the gross amount: 120 at 20% holds 20, and 118
        // at 18% holds 18.
        assertEquals(20.0, current.computeVat(1, 120.0), 1e-9);
        assertEquals(10.0, current.computeVat(4, 110.0), 1e-9);
        assertEquals(0.0, current.computeVat(0, 110.0), 1e-9);
        assertEquals("НДС 20%", current.getRateName(1));
        TaxCalculator old = new TaxCalculator(res, 1500000000L);
        assertEquals(18.0, old.computeVat(3, 118.0), 1e-9);
        assertEquals("НДС 18%", old.getRateName(1));
        assertEquals("НДС 20%", new TaxCalculator(res, 1546289999L).getRateName(1));
        // Rate code 9 lies outside the table, so getRateName throws instead of returning a
        // default.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> current.getRateName(9));
    }

    @Test
    public void keyValueParsesWritesAndMerges() throws Exception {
        // Only the key is set. The unset value reads as an empty string, and serialising returns
        // the same three bytes.
        KeyValue key = KeyValue.newBuilder().mergeFrom(ByteString.copyFrom(new byte[]{10, 1, 'a'})).build();
        assertEquals("a", key.getKey());
        assertEquals("", key.getValue());
        assertArrayEquals(new byte[]{10, 1, 'a'}, key.toByteArray());

        // The trailing bytes are a field KeyValue does not define. They must survive toByteArray
        // and count in equals, so the copy without them compares unequal.
        byte[] withUnknown = {10, 1, 'k', 18, 1, 'v', 24, 7};
        KeyValue parsed = KeyValue.parser().parseFrom(withUnknown);
        assertArrayEquals(withUnknown, parsed.toByteArray());
        assertEquals(KeyValue.parser().parseFrom(withUnknown), parsed);
        assertNotEquals(KeyValue.parser().parseFrom(new byte[]{10, 1, 'k', 18, 1, 'v'}), parsed);

        // Merging copies only the fields set in key, so the key becomes "a" while value "v" stays.
        // Merging the default instance changes nothing.
        KeyValue merged = KeyValue.newBuilderFrom(parsed).mergeFrom(key).build();
        assertEquals("a", merged.getKey());
        assertEquals("v", merged.getValue());
        assertEquals(parsed, KeyValue.newBuilderFrom(parsed).mergeFrom(KeyValue.getDefaultInstance()).build());
    }
}
