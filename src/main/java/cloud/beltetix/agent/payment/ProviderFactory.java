/*
 * Maps numeric provider ids to PaymentProvider implementations and defines the request codes that
 * handleActivityResult uses to tell purchase results from reversal results.
 */
package cloud.beltetix.agent.payment;

import android.app.Activity;
import android.content.Intent;

import cloud.beltetix.agent.ecash.ibox.IboxPaymentProvider;
import cloud.beltetix.agent.auth.AuthToken;

public class ProviderFactory {

    public static PaymentProvider createProvider(final Integer providerId){
        PaymentProvider result = null;
        // Ids 1 to 4 map to PaymeProvider, IboxPaymentProvider, MposProvider and IboxAppProvider.
        // Any other id returns null, and a null id throws when the switch unboxes it.
        switch (providerId) {
            case 1:
                result = new PaymeProvider();
                break;
            case 2:
                result = new IboxPaymentProvider();
                break;
            case 3:
                result = new MposProvider();
                break;
            case 4:
                result = new IboxAppProvider();
                break;
        }
        return result;
    }

    public interface PaymentProvider {
        void startPurchase(Activity activity, Double amount, String email, String phone, String userId);

        void startReversal(Activity activity, String transactionId, String email, String phone, String userId);

        String getTransactionIdKey();

        String getTransactionId(Intent data);

        String getErrorMessage(Intent data);

        void openSettings(Activity activity, String userId);

        boolean isAppInstalled(Activity activity);

        AuthToken parseResult(Intent data);
    }

    /**
     * The two codes differ so a result can be routed; settings launches use -1 instead.
     */
    public static final Integer purchaseRequestCode = 3;
    public static final Integer reversalRequestCode = 5;
}
