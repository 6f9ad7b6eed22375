/*
 * Shared plumbing for payment providers: it launches an external app for a result, checks whether
 * a package can be launched, and falls back to the store app or its web page. handleActivityResult
 * is the common result handler. It rebuilds the provider from its numeric id. For
 * purchaseRequestCode it either reports a failure or starts a reversal, and for
 * reversalRequestCode it shows the outcome in a non-cancelable dialog. Any other request code,
 * such as the -1 used for settings, is ignored.
 */
package cloud.beltetix.agent.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import java.util.List;

import cloud.beltetix.agent.ResourceIds;
import cloud.beltetix.agent.auth.AuthToken;

public class PaymentProviderBase {
    protected void startProviderActivity(Activity activity, Intent startAppIntent, Integer requestCode, String packageName){
        try {
            // A negative request code starts the activity with no result delivered; a missing
            // target opens the store page for packageName instead.
            activity.startActivityForResult(startAppIntent, requestCode);
        } catch (ActivityNotFoundException e) {
            openMarket(activity, packageName);
        }
    }

    protected boolean isPackageInstalled(Activity activity, String packageName) {
        try {
            Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            // Installed means a launch intent exists and resolves to an activity; any exception
            // during the lookup counts as not installed.
            List<ResolveInfo> resolveInfoList = activity.getPackageManager().queryIntentActivities(launchIntent, PackageManager.MATCH_DEFAULT_ONLY);
            return !resolveInfoList.isEmpty();
        }catch (Exception ex){
            return false;
        }
    }

    protected void openMarket(Activity activity, String packageName) {
        try {
            // Tries the store app first; if no app handles that scheme, the same package page
            // opens in a browser.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void handleActivityResult(Activity activity, Integer providerId, int requestCode, int resultCode, Intent resultData) {
        // The provider is recreated from its id, so no state carries over from the call that
        // started the activity.
        ProviderFactory.PaymentProvider provider = ProviderFactory.createProvider(providerId);
        if(provider == null){
            Toast.makeText(activity.getApplicationContext(), activity.getString(ResourceIds.error_invalid_card_provider), Toast.LENGTH_LONG).show();
            return;
        }
        AlertDialog.Builder builder;
        if(requestCode == ProviderFactory.purchaseRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(activity.getApplicationContext(), activity.getString(ResourceIds.ecash_status_payment_success), Toast.LENGTH_LONG).show();
                // A successful purchase is reversed right away
                final String providerTrId = provider.getTransactionId(resultData);
                final AuthToken authToken = provider.parseResult(resultData);
                // The transaction id from the purchase result becomes the reversal's id. The token
                // value, when parseResult gives one, goes in the email slot, and phone and user id
                // are null.
                provider.startReversal(activity, providerTrId, authToken != null ? authToken.getToken() : null, null, null);
            } else {
                String errorMessage = provider.getErrorMessage(resultData);
                // Without provider error text, the generic purchase_error string serves as both
                // title and message.
                if(errorMessage == null){
                    errorMessage = activity.getString(ResourceIds.purchase_error);
                }
                builder = new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(ResourceIds.purchase_error))
                        .setMessage(errorMessage)
                        .setCancelable(false)
                        .setPositiveButton(ResourceIds.button_ok, new DialogInterface.OnClickListener() {
                            // The OK button only dismisses.
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                builder.show();
            }
        } else if(requestCode == ProviderFactory.reversalRequestCode){
            String message;
            String title;
            if(resultCode == Activity.RESULT_OK){
                title = activity.getString(ResourceIds.payment_canceled);
                // A successful reversal shows only a title.
                message = null;
            } else {
                title = activity.getString(ResourceIds.error_payment_reversal);
                message = provider.getErrorMessage(resultData);
                if(message == null)
                    message = activity.getString(ResourceIds.error_payment_reversal);
            }
            builder = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(ResourceIds.button_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            builder.show();
        }
    }
}
