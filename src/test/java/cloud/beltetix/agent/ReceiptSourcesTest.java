package cloud.beltetix.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

/** Receipts from a URL, in demo mode and paid by card. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptSourcesTest {

    private static ActivityController<ReceiptUrlActivity> link(String order) {
        // A null order leaves out the query entirely, giving a link with no order parameter.
        Uri uri = Uri.parse("beltetix-agent://receipt" + (order == null ? "" : "?order=" + order));
        return Robolectric.buildActivity(ReceiptUrlActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup();
    }

    private static ReceiptUrlActivity open(String order) {
        return link(order).get();
    }

    private static String encode(String json) {
        // URL_SAFE keeps '+' and '/' out of the query value, and NO_WRAP keeps line breaks out of
        // it.
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    @Test
    public void registersAReceiptFromAUrl() throws Exception {
        TestSupport.logIn();
        ReceiptUrlActivity activity = open(encode("{\"apiKey\":\"key\",\"appId\":\"shop\",\"requestId\":\"url-1\",\"receipt\":"
                + TestSupport.RECEIPT + "}"));
        // The appId from the decoded JSON becomes callingPackage.
        assertEquals("shop", activity.callingPackage);
        ReceiptActivityTest.confirm(activity);
        // Success from a link is checked through the latest toast text, not a result intent.
        assertEquals("Успешно зарегистрирован", TestSupport.lastToast());
    }

    @Test
    public void keepsAUrlReceiptOnRotation() throws Exception {
        TestSupport.logIn();
        ActivityController<ReceiptUrlActivity> controller = link(encode("{\"apiKey\":\"key\",\"appId\":\"shop\","
                + "\"requestId\":\"url-4\",\"receipt\":" + TestSupport.RECEIPT + "}"));
        // Clears the dialog recorded before recreation, so confirm picks the one the recreated
        // activity shows.
        ShadowDialog.reset();
        ReceiptActivityTest.confirm(controller.recreate().get());
        assertEquals("Успешно зарегистрирован", TestSupport.lastToast());
    }

    @Test
    public void rejectsIncompleteUrls() {
        // Shared tail that completes each JSON object after its leading fields.
        String receipt = ",\"requestId\":\"url-2\",\"receipt\":" + TestSupport.RECEIPT + "}";
        // Each entry lacks or breaks something: no apiKey, no appId, a non-string apiKey, a null
        // timeout, no requestId or receipt, no receipt, no order at all, text that is not Base64,
        // or Base64 of malformed JSON. Every one must finish at once with code -32602.
        String[] orders = {
                encode("{\"appId\":\"shop\"" + receipt),
                encode("{\"apiKey\":\"key\"" + receipt),
                encode("{\"apiKey\":5,\"appId\":\"shop\"" + receipt),
                encode("{\"apiKey\":\"key\",\"appId\":\"shop\",\"timeout\":null" + receipt),
                encode("{\"apiKey\":\"key\",\"appId\":\"shop\"}"),
                encode("{\"apiKey\":\"key\",\"appId\":\"shop\",\"requestId\":\"url-3\"}"),
                null,
                "***",
                encode("{not json"),
        };
        for (String order : orders) {
            ReceiptUrlActivity activity = open(order);
            assertTrue(order, activity.isFinishing());
            assertEquals(order, -32602, shadowOf(activity).getResultIntent().getIntExtra("code", 0));
        }
        // test_print needs no requestId or receipt, so its result must be either unset or carry a
        // code other than -32602.
        ReceiptUrlActivity testPrint = open(encode("{\"apiKey\":\"key\",\"appId\":\"shop\",\"action\":\"test_print\"}"));
        assertEquals("test_print", testPrint.action);
        Intent result = shadowOf(testPrint).getResultIntent();
        assertTrue(result == null || result.getIntExtra("code", 0) != -32602);
    }

    @Test
    public void demoModeNeedsNoAccountNorServer() throws Exception {
        ReceiptActivity activity = Robolectric.buildActivity(ReceiptActivity.class,
                ReceiptActivityTest.receiptIntent("demo-1", TestSupport.RECEIPT).putExtra("is_demo_mode", true)).setup().get();
        ReceiptActivityTest.confirm(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String info = shadowOf(activity).getResultIntent().getStringExtra("registrationInfo");
        assertTrue(info, info.contains("\"demo\": true") && info.contains("demo-1"));
    }

    private static ReceiptActivity payByCard(String provider) throws Exception {
        TestSupport.logIn();
        // The ecash_provider preference selects the card app. "4" starts a PurchaseActivity, while
        // "-1" is rejected.
        TestSupport.prefs().edit().putString("ecash_provider", provider).commit();
        // Moves the split to cash 7010 and ecash 1990, still 9000 in total, so the card is charged
        // only the 1990 ecash part.
        String receipt = TestSupport.RECEIPT.replace("\"cash\":5000,\"ecash\":4000", "\"cash\":7010,\"ecash\":1990");
        return Robolectric.buildActivity(ReceiptActivity.class, ReceiptActivityTest.receiptIntent("card-" + provider, receipt)
                .putExtra("withCard", true).putExtra("action", "registration_without_confirm")).setup().get();
    }

    @Test
    public void paysByCardThenRegisters() throws Exception {
        ReceiptActivity activity = payByCard("4");
        ShadowActivity shadow = shadowOf(activity);
        TestSupport.waitUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult purchase = shadow.getNextStartedActivityForResult();
        assertEquals("cloud.beltetix.ibox.PurchaseActivity", purchase.intent.getComponent().getClassName());
        // The purchase is started with request code 3, and its email extra comes from the
        // receipt's customerContact.
        assertEquals(3, purchase.requestCode);
        assertEquals(1990, purchase.intent.getIntExtra("amount", 0));
        assertEquals("buyer@example.com", purchase.intent.getStringExtra("email"));

        // Returns a successful purchase as the card app would. Its transaction_id is copied into
        // the final result next to registrationInfo.
        shadow.receiveResult(purchase.intent, Activity.RESULT_OK, new Intent().putExtra("transaction_id", "T-1"));
        TestSupport.waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("T-1", shadow.getResultIntent().getStringExtra("transaction_id"));
        assertTrue(shadow.getResultIntent().hasExtra("registrationInfo"));
    }

    @Test
    public void cardPaymentErrors() throws Exception {
        ReceiptActivity declined = payByCard("1");
        ShadowActivity shadow = shadowOf(declined);
        TestSupport.waitUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent purchase = shadow.getNextStartedActivityForResult().intent;
        // A canceled purchase cancels the whole request. The message combines a provider label
        // with the returned error_desc.
        shadow.receiveResult(purchase, Activity.RESULT_CANCELED, new Intent().putExtra("error_desc", "declined"));
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        assertEquals("Pay-Me declined", shadow.getResultIntent().getStringExtra("message"));

        // A provider value with no card app fails before any purchase starts, with
        // error_invalid_card_provider.
        ReceiptActivity noProvider = payByCard("-1");
        assertEquals(noProvider.getString(R.string.error_invalid_card_provider),
                shadowOf(noProvider).getResultIntent().getStringExtra("message"));
    }
}
