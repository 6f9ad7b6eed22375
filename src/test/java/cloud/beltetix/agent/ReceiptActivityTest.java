/*
 * Drives ReceiptActivity through Robolectric, from the intent extras to the result it sets, across
 * several cases: confirmed and unconfirmed registration, missing or expired sessions, bad input,
 * an unreachable server and recreation. receiptIntent builds the common JSON-receipt intent, and
 * withoutConfirmation adds the action that skips the dialog. confirm clicks the dialog's positive
 * button, then pumps the main looper until the activity finishes. Tests that reach the server call
 * TestSupport.logIn or useBackend first, so rpc_url and session are already in default preferences
 * when the activity starts. The activity works on its own threads, so results are read only after
 * TestSupport.waitUntil.
 */
package cloud.beltetix.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import app.rpc.OrdersMessages.Item;
import app.rpc.OrdersMessages.Order;
import app.rpc.OrdersMessages.Payment;
import app.rpc.OrdersMessages.Receipt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ReceiptActivityTest {

    /**
     * Package-visible so ReceiptSourcesTest can reuse it. apiKey is fixed, and a null requestId is
     * passed through as is to exercise the missing-id error.
     */
    static Intent receiptIntent(String requestId, String receiptJson) {
        return new Intent(RuntimeEnvironment.getApplication(), ReceiptActivity.class)
                .putExtra("requestId", requestId).putExtra("apiKey", "key").putExtra("receipt", receiptJson);
    }

    private static ReceiptActivity withoutConfirmation(String requestId, String receiptJson) {
        return Robolectric.buildActivity(ReceiptActivity.class,
                receiptIntent(requestId, receiptJson).putExtra("action", "registration_without_confirm")).setup().get();
    }

    /**
     * Takes whichever dialog was shown last, so no other dialog may appear between the activity's
     * dialog and this call. It returns the same activity for chaining.
     */
    static Activity confirm(Activity activity) throws InterruptedException {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Registration finishes on a background thread, so the result code is final only once
        // isFinishing turns true.
        TestSupport.waitUntil(activity::isFinishing);
        return activity;
    }

    @Test
    public void registersAReceiptAfterConfirmation() throws Exception {
        TestSupport.logIn();
        ReceiptActivity activity = Robolectric.buildActivity(ReceiptActivity.class,
                receiptIntent("json-1", TestSupport.RECEIPT)).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // RECEIPT holds one item at 4500 × 2 = 9000 in minor units. The dialog shows this as
        // 90.00, and registrationInfo carries it as total 9000.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("90.00"));
        confirm(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String info = shadowOf(activity).getResultIntent().getStringExtra("registrationInfo");
        assertTrue(info, info.contains("\"orderId\": \"json-1\"") && info.contains("\"total\": 9000"));
    }

    @Test
    public void registersAnOrderWithoutConfirmation() throws Exception {
        TestSupport.logIn();
        // Builds the protobuf form of a receipt: 1000 × 3 = 3000, paid entirely by ecash 3000, so
        // the totals balance.
        Receipt receipt = Receipt.newBuilder().addItems(Item.newBuilder().setName("Чай").setPrice(1000).setQuantity(3))
                .setPayment(Payment.newBuilder().setEcash(3000)).build();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceiptActivity.class)
                .putExtra("action", "registration_without_confirm")
                .putExtra("order", Order.newBuilder().setOrderId("order-1").setGroupId("g").setReceipt(receipt).build().toByteArray());
        ReceiptActivity activity = Robolectric.buildActivity(ReceiptActivity.class, intent).setup().get();
        // With registration_without_confirm no dialog is shown, so getLatestDialog stays null.
        assertNull(ShadowAlertDialog.getLatestDialog());
        TestSupport.waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getStringExtra("registrationInfo").contains("order-1"));
    }

    @Test
    public void withoutSessionAsksForAuthorization() throws Exception {
        // useBackend without logIn stores no session, so the activity cancels with code 401 and
        // shows the authorization dialog.
        TestSupport.useBackend();
        ReceiptActivity activity = withoutConfirmation("json-2", TestSupport.RECEIPT);
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.error_authorization), shadowOf(dialog).getTitle().toString());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(401, shadowOf(activity).getResultIntent().getIntExtra("code", 0));
        // The positive button leads to SettingsActivity, which is asserted below as the next
        // started activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(activity::isFinishing);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unauthenticatedServerClearsTheSession() throws Exception {
        TestSupport.useBackend();
        // The server does not know this session value. The test expects code 16 back and the
        // stored session removed.
        TestSupport.prefs().edit().putString("session", "expired").commit();
        ReceiptActivity activity = withoutConfirmation("json-3", TestSupport.RECEIPT);
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestDialog() != null);
        assertNull(TestSupport.prefs().getString("session", null));
        assertEquals(16, shadowOf(activity).getResultIntent().getIntExtra("code", 0));
    }

    @Test
    public void dataErrors() throws Exception {
        TestSupport.logIn();
        // Malformed JSON is rejected during setup, so the activity is already finishing without
        // any wait.
        ReceiptActivity badJson = Robolectric.buildActivity(ReceiptActivity.class,
                receiptIntent("json-4", "{not json")).setup().get();
        assertTrue(badJson.isFinishing());
        assertEquals(-32602, shadowOf(badJson).getResultIntent().getIntExtra("code", 0));

        // A null requestId gives the same -32602 code as malformed JSON.
        ReceiptActivity noRequestId = Robolectric.buildActivity(ReceiptActivity.class,
                receiptIntent(null, TestSupport.RECEIPT)).setup().get();
        assertEquals(-32602, shadowOf(noRequestId).getResultIntent().getIntExtra("code", 0));

        // Cash 1 plus ecash 4000 is 4001 against a 9000 total. Registration then ends with code
        // -32000 and the failed-status message asserted below.
        String unbalanced = TestSupport.RECEIPT.replace("\"cash\":5000", "\"cash\":1");
        ReceiptActivity failed = withoutConfirmation("json-5", unbalanced);
        TestSupport.waitUntil(failed::isFinishing);
        Intent result = shadowOf(failed).getResultIntent();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());
        assertEquals(-32000, result.getIntExtra("code", 0));
        assertEquals("Response status: failed", result.getStringExtra("message"));
    }

    @Test
    public void unavailableServerGivesItsMessage() throws Exception {
        TestSupport.logIn();
        // rpc_url points at a host with no backend, so the result carries the localized
        // error_registration_unavailable message.
        TestSupport.prefs().edit().putString("rpc_url", "127.0.0.2").commit();
        ReceiptActivity activity = withoutConfirmation("json-6", TestSupport.RECEIPT);
        TestSupport.waitUntil(activity::isFinishing);
        assertEquals(activity.getString(R.string.error_registration_unavailable),
                shadowOf(activity).getResultIntent().getStringExtra("message"));
    }

    @Test
    public void keepsTheOrderAndTheDialogOnRotation() throws Exception {
        TestSupport.logIn();
        // withCard, timeout and group_id are read from the intent, and after recreation they must
        // still be in the fields asserted below.
        ActivityController<ReceiptActivity> controller = Robolectric.buildActivity(ReceiptActivity.class,
                receiptIntent("json-7", TestSupport.RECEIPT).putExtra("withCard", false).putExtra("timeout", 30)
                        .putExtra("group_id", "group-7")).setup();
        // recreate destroys and rebuilds the activity. The dialog must be shown again, and
        // confirming it must still register.
        ReceiptActivity recreated = controller.recreate().get();
        assertEquals("json-7", recreated.requestId);
        assertEquals(30, recreated.timeout);
        assertEquals("group-7", recreated.groupId);
        assertFalse(recreated.withCard);
        assertNotNull(recreated.receiptData);
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        confirm(recreated);
        assertEquals(Activity.RESULT_OK, shadowOf(recreated).getResultCode());
    }

    @Test
    public void registersWhenRecreatedDuringARegistration() throws Exception {
        TestSupport.logIn();
        // A saved state that marks registration as running. With registerInProgress true, the
        // activity reaches RESULT_OK on restore with no dialog click.
        Bundle state = new Bundle();
        state.putString("action", "registration_without_confirm");
        state.putString("requestId", "json-8");
        state.putString("receiptJson", TestSupport.RECEIPT);
        state.putBoolean("registerInProgress", true);
        ReceiptActivity activity = Robolectric.buildActivity(ReceiptActivity.class,
                receiptIntent("json-8", TestSupport.RECEIPT)).setup(state).get();
        TestSupport.waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
