/*
 * Drives an external card-payment app through implicit-action intents pinned to its package.
 * Purchases and reversals both read the stored login and password from default shared preferences
 * and send them with the receipt contacts and this app's package name. Results come back through
 * the hosting activity's onActivityResult, where PaymentProviderBase.handleActivityResult reads
 * them with getTransactionId, parseResult and getErrorMessage. LoginDialogFragment writes the
 * credentials under LOGIN_KEY and PASS_KEY, so a purchase made before login sends empty strings.
 */
package cloud.beltetix.agent.ecash.ibox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cloud.beltetix.agent.ResourceIds;
import cloud.beltetix.agent.payment.PaymentProviderBase;
import cloud.beltetix.agent.payment.ProviderFactory;
import cloud.beltetix.agent.auth.AuthToken;

public class IboxPaymentProvider extends PaymentProviderBase implements ProviderFactory.PaymentProvider {

    /**
     * Holds one login/password pair built by loadCredentials; startPurchase and startReversal read
     * its fields directly.
     */
    class Credentials {
        private String login;
        private String password;

        Credentials(String login, String password){
            this.login = login;
            this.password = password;
        }
    }

    @Override
    public void startPurchase(Activity activity, Double amount, String email, String phone, String userId) {
        Credentials credentials = loadCredentials(activity);
        Intent startAppIntent = new Intent("ru.ibox.pro.acceptpayment");
        startAppIntent.setPackage("com.devreactor.ibox.pro");
        startAppIntent.putExtra("Email", credentials.login);
        startAppIntent.putExtra("Password", credentials.password);
        startAppIntent.putExtra("ExtID", activity.getPackageName());
        // The amount goes in as the caller's Double, not converted to hundredths as some other
        // providers do.
        startAppIntent.putExtra("Amount", amount);
        startAppIntent.putExtra("ReceiptEmail", email);
        startAppIntent.putExtra("ReceiptPhone", phone);
        startAppIntent.putExtra("InputType", "CARD");
        // purchaseRequestCode lets handleActivityResult treat the result as a purchase; if no
        // activity resolves the intent, the store page for the package opens instead.
        startProviderActivity(activity, startAppIntent, ProviderFactory.purchaseRequestCode, "com.devreactor.ibox.pro");
    }

    @Override
    public String getTransactionIdKey() {
        return "TransactionId";
    }

    @Override
    public String getTransactionId(Intent data) {
        if(data == null){
            return null;
        }
        return data.getStringExtra("TransactionId");
    }

    @Override
    public String getErrorMessage(Intent data) {
        // Returns null when there is no error text so the caller can fall back to its own resource
        // string; otherwise a fixed label is prefixed to the text.
        if(data == null || data.getStringExtra("ErrorMessage") == null){
            return null;
        }
        return "2can&ibox " + data.getStringExtra("ErrorMessage");
    }

    @Override
    public void openSettings(Activity activity, String userId) {
        // The settings activity class may be replaced through a string resource
        String settingsActivityName = activity.getString(ResourceIds.IBOX_SETTINGS);
        if(settingsActivityName.isEmpty()){
            settingsActivityName = "IboxSettingsActivity";
        }
        Class intentActivityClass;
        // A name Class.forName cannot resolve falls back to IboxSettingsActivity.class, so some
        // settings activity always opens.
        try{
            intentActivityClass = Class.forName(settingsActivityName);
        } catch (ClassNotFoundException e) {
            intentActivityClass = IboxSettingsActivity.class;
        }
        Intent iboxSettingsIntent = new Intent(activity, intentActivityClass);
        // Request code -1 means no result is delivered back, so handleActivityResult is never
        // reached from settings.
        startProviderActivity(activity, iboxSettingsIntent, -1, "com.devreactor.ibox.pro");
    }

    @Override
    public boolean isAppInstalled(Activity activity) {
        // Reports false and, as a side effect, opens the store page for the app when it is
        // missing.
        if(isPackageInstalled(activity, "com.devreactor.ibox.pro")){
            return true;
        } else {
            openMarket(activity, "com.devreactor.ibox.pro");
            return false;
        }
    }

    @Override
    public AuthToken parseResult(Intent data) {
        if (data == null) {
            return null;
        }
        final String transactionId = data.getStringExtra("TransactionId");
        final String email = data.getStringExtra("ReceiptEmail");
        // The token is built from TransactionId and ReceiptEmail; handleActivityResult passes its
        // getToken() value as the email of the follow-up reversal.
        return new AuthToken(transactionId, email);
    }

    @Override
    public void startReversal(Activity activity, String transactionId, String email, String phone, String userId) {
        Credentials credentials = loadCredentials(activity);
        Intent reversalIntent = new Intent("ru.ibox.pro.reversepayment");
        reversalIntent.setPackage("com.devreactor.ibox.pro");
        reversalIntent.putExtra("Action", "Cancel");
        reversalIntent.putExtra("Email", credentials.login);
        reversalIntent.putExtra("Password", credentials.password);
        reversalIntent.putExtra("ReceiptEmail", email);
        reversalIntent.putExtra("ReceiptPhone", phone);
        reversalIntent.putExtra("ExtID", activity.getPackageName());
        // TrID carries the id taken from the purchase result by getTransactionId.
        reversalIntent.putExtra("TrID", transactionId);
        startProviderActivity(activity, reversalIntent, ProviderFactory.reversalRequestCode, "com.devreactor.ibox.pro");
    }

    private Credentials loadCredentials(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Missing keys yield empty strings rather than null, so both credential extras are always
        // present.
        return new Credentials(sp.getString(LOGIN_KEY, ""), sp.getString(PASS_KEY, ""));
    }

    static final String LOGIN_KEY = "ibox_login_key";
    static final String PASS_KEY = "ibox_pass_key";
}
