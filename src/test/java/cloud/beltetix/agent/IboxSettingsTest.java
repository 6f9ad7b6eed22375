/*
 * Drives the payment-provider settings screen through its preference click listeners and checks
 * the dialogs, stored values and activity launches those clicks cause. setUp starts the activity
 * and finds its preference fragment by tag. open clicks a preference, idles the main looper so
 * that the dialog fragment gets shown, and returns its dialog. purchase confirms the test-purchase
 * dialog and returns the payment intent it launched. The tests then feed results back with
 * receiveResult to follow the purchase, reversal and error paths.
 */
package cloud.beltetix.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.EditText;

import cloud.beltetix.agent.ecash.ibox.IboxSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class IboxSettingsTest {
    private IboxSettingsActivity activity;
    private PreferenceFragment fragment;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(IboxSettingsActivity.class);
        fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("ibox_settings_fragment");
    }

    /**
     * The key names the preference that is clicked and the tag names the dialog fragment it shows.
     * The looper is idled before the lookup because a fragment transaction is committed
     * asynchronously.
     */
    private AlertDialog open(String key, String tag) {
        Preference preference = fragment.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private ShadowActivity.IntentForResult purchase() {
        AlertDialog dialog = open("purchase_test", "test_purchase_fragment");
        // Confirms with whatever amount the dialog starts with; the test below expects 1.0.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void loginDialogStoresTheCredentials() {
        // The login preference opens a fragment tagged registration.
        AlertDialog dialog = open("ibox_login_key", "registration");
        ((EditText) dialog.findViewById(R.id.login)).setText("cashier@shop.example");
        ((EditText) dialog.findViewById(R.id.password)).setText("pass");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The password is stored under its own key, while the login becomes the preference
        // summary.
        assertEquals("pass", TestSupport.prefs().getString("ibox_pass_key", null));
        assertEquals("cashier@shop.example", fragment.findPreference("ibox_login_key").getSummary());
    }

    @Test
    public void testPurchaseIsReversed() {
        ShadowActivity.IntentForResult purchase = purchase();
        assertEquals(3, purchase.requestCode);
        assertEquals("ru.ibox.pro.acceptpayment", purchase.intent.getAction());
        assertEquals(1.0, purchase.intent.getDoubleExtra("Amount", 0), 0);

        // A successful result that carries a transaction id must lead straight to a reversal of
        // that same id under request code 5. A successful reversal must then show the
        // canceled-payment alert.
        shadowOf(activity).receiveResult(purchase.intent, Activity.RESULT_OK, new Intent().putExtra("TransactionId", "TR-1"));
        ShadowActivity.IntentForResult reversal = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5, reversal.requestCode);
        assertEquals("TR-1", reversal.intent.getStringExtra("TrID"));

        shadowOf(activity).receiveResult(reversal.intent, Activity.RESULT_OK, new Intent());
        assertEquals(activity.getString(R.string.payment_canceled),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void unreadableAmountStartsNoPurchase() {
        AlertDialog dialog = open("purchase_test", "test_purchase_fragment");
        ((EditText) dialog.findViewById(R.id.amount)).setText(".");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(activity.getString(R.string.purchase_error), TestSupport.lastToast());
    }

    @Test
    public void failedPurchaseShowsTheProvidersMessage() {
        ShadowActivity.IntentForResult purchase = purchase();
        // A canceled result must show an alert whose message is a fixed provider prefix followed
        // by the returned ErrorMessage.
        shadowOf(activity).receiveResult(purchase.intent, Activity.RESULT_CANCELED, new Intent().putExtra("ErrorMessage", "declined"));
        ShadowAlertDialog shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.purchase_error), shown.getTitle().toString());
        assertEquals("2can&ibox declined", shown.getMessage().toString());
    }
}
