/*
 * Launches a companion app's PurchaseActivity explicitly for a purchase or a reversal, selected by
 * action_ecash, and its SettingsActivity for settings. Unlike the hundredths-based providers, the
 * amount travels as the caller's Double unchanged. handleActivityResult reads the results back
 * through transaction_id and error_desc. parseResult returns null, so no email reaches the
 * follow-up reversal.
 */
package cloud.beltetix.agent.payment;

import android.app.Activity;
import android.content.Intent;

import cloud.beltetix.agent.auth.AuthToken;

public class PaymeProvider extends PaymentProviderBase implements ProviderFactory.PaymentProvider {
    @Override
    public void startPurchase(Activity activity, Double amount, String email, String phone, String userId) {
        Intent startAppIntent = createIntent();
        startAppIntent.putExtra("action_ecash", "action_ecash_purchase");
        // Passed as is, so 12.34 arrives as 12.34, not 1234.
        startAppIntent.putExtra("amount", amount);
        startAppIntent.putExtra("email", email);
        startAppIntent.putExtra("phone", phone);
        startProviderActivity(activity, startAppIntent, ProviderFactory.purchaseRequestCode, "cloud.beltetix.payme");
    }

    @Override
    public String getTransactionIdKey() {
        // The same key that getTransactionId reads and startReversal writes.
        return "transaction_id";
    }

    @Override
    public String getTransactionId(Intent data) {
        if(data == null){
            return null;
        }
        return data.getStringExtra("transaction_id");
    }

    @Override
    public String getErrorMessage(Intent data) {
        // Returns null when the error text is absent, so the caller falls back to its own error
        // string; otherwise a fixed label is prefixed.
        if(data == null || data.getStringExtra("error_desc") == null){
            return null;
        }
        return "Pay-Me " + data.getStringExtra("error_desc");
    }

    private Intent createIntent() {
        Intent startAppIntent = new Intent();
        startAppIntent.setClassName("cloud.beltetix.payme", "cloud.beltetix.payme.PurchaseActivity");
        return startAppIntent;
    }

    @Override
    public void startReversal(Activity activity, String transactionId, String email, String phone, String userId) {
        Intent startAppIntent = createIntent();
        startAppIntent.putExtra("action_ecash", "action_ecash_payment_reversal");
        // The reversal identifies the payment only by transaction id; the email, phone and user id
        // arguments are not sent.
        startAppIntent.putExtra("transaction_id", transactionId);
        startProviderActivity(activity, startAppIntent, ProviderFactory.reversalRequestCode, "cloud.beltetix.payme");
    }

    @Override
    public void openSettings(Activity activity, String userId) {
        Intent startAppIntent = new Intent();
        startAppIntent.setClassName("cloud.beltetix.payme", "cloud.beltetix.payme.SettingsActivity");
        // Request code -1, so nothing is returned to onActivityResult.
        startProviderActivity(activity, startAppIntent, -1, "cloud.beltetix.payme");
    }

    @Override
    public boolean isAppInstalled(Activity activity) {
        if(isPackageInstalled(activity, "cloud.beltetix.payme")){
            return true;
        } else {
            openMarket(activity, "cloud.beltetix.payme");
            return false;
        }
    }

    @Override
    public AuthToken parseResult(Intent data) {
        return null;
    }
}
