/*
 * Covers logging in from the settings entry through the login dialog into LoginActivity and back.
 * It also covers the drawn phone prefix of the login field and the toasts for bad credentials and
 * an unreachable server. login starts LoginActivity with extras and waits until the activity
 * finishes by itself after its attempt. The settings test chains the steps by hand: the dialog
 * launches the login intent, the test runs LoginActivity with the same extras, and then it hands
 * that activity's result intent back to settings.
 */
package cloud.beltetix.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.EditText;

import cloud.beltetix.common.view.PrefixEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The login and password travel as intent extras, and setup takes the activity through to
     * resume.
     */
    private static LoginActivity login(String login, String password) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("login", login).putExtra("password", password);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        TestSupport.waitUntil(activity::isFinishing);
        return activity;
    }

    @Test
    public void logsInFromTheSettingsEntry() throws Exception {
        TestSupport.useBackend();
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("settings_fragment");
        Preference registration = fragment.findPreference("registration");
        registration.getOnPreferenceClickListener().onPreferenceClick(registration);
        // Idling lets the dialog fragment shown by the click be committed before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        LoginDialogFragment dialogFragment = (LoginDialogFragment) settings.getFragmentManager().findFragmentByTag("registration");
        AlertDialog dialog = (AlertDialog) dialogFragment.getDialog();
        PrefixEditText phone = dialog.findViewById(R.id.login);
        // The spaces and dash typed here must be dropped and a 7 put in front, so the login intent
        // carries 79001234567.
        phone.setText("900 123-45-67");
        ((EditText) dialog.findViewById(R.id.password)).setText("secret");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The dialog starts LoginActivity for result, but the test only reads that intent and runs
        // the activity separately with the same extras.
        Intent loginIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals("79001234567", loginIntent.getStringExtra("login"));
        LoginActivity loginActivity = login("79001234567", "secret");
        assertEquals(Activity.RESULT_OK, shadowOf(loginActivity).getResultCode());
        assertEquals(settings.getString(R.string.registration_successful), TestSupport.lastToast());

        // Delivering LoginActivity's result to settings must store a session, cashier id 1001 and
        // a summary that starts with the cashier's name and phone, and that summary must appear on
        // the registration preference.
        shadowOf(settings).receiveResult(loginIntent, Activity.RESULT_OK, shadowOf(loginActivity).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(TestSupport.prefs().getString("session", null));
        assertEquals("1001", TestSupport.prefs().getString("cashier_id", null));
        String summary = TestSupport.prefs().getString("registration", "");
        assertTrue(summary, summary.startsWith("Иванова Анна (+7"));
        assertEquals(summary, registration.getSummary());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void loginFieldDrawsItsPrefix() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        // A null parent is enough here, because the view is measured and laid out by hand.
        PrefixEditText phone = (PrefixEditText) settings.getLayoutInflater().inflate(R.layout.login_dialog, null)
                .findViewById(R.id.login);
        phone.setText("9001234567");
        // Without a background, anything drawn at the left edge comes from the field's own prefix
        // or text.
        phone.setBackground(null);
        int before = phone.getPaddingLeft();
        // The first measure must widen the left padding to make room for the prefix, and a second
        // measure must leave it unchanged rather than add the prefix width again.
        phone.measure(0, 0);
        int padding = phone.getPaddingLeft();
        assertTrue(padding > before);
        phone.measure(0, 0);
        assertEquals(padding, phone.getPaddingLeft());
        phone.layout(0, 0, phone.getMeasuredWidth(), phone.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(phone.getMeasuredWidth(), phone.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        // The text is cleared before drawing, so only the prefix can ink the strip between the old
        // and new padding.
        phone.setText("");
        phone.draw(new Canvas(bitmap));
        assertTrue(inked(bitmap, before, padding));
    }

    /** Whether anything is drawn between the two x positions (the prefix, with no digits). */
    private static boolean inked(Bitmap bitmap, int from, int to) {
        // Scans columns from `from` up to, but not including, `to` over the full height; any pixel
        // with nonzero alpha counts as ink.
        for (int x = from; x < to; x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void loginErrors() throws Exception {
        TestSupport.useBackend();
        LoginActivity wrong = login("79001234567", "wrong");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(wrong).getResultCode());
        assertEquals(wrong.getString(R.string.login_error_invalid_credentials), TestSupport.lastToast());

        // Pointing the RPC address where no test backend listens makes the same valid login fail
        // with the unavailable message.
        TestSupport.prefs().edit().putString("rpc_url", "127.0.0.2").commit();
        LoginActivity down = login("79001234567", "secret");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(down).getResultCode());
        assertEquals(down.getString(R.string.login_error_unavailable), TestSupport.lastToast());
    }
}
