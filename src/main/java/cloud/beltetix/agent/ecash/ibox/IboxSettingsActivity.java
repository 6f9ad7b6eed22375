/*
 * Hosts IboxSettingsFragment and routes activity results into
 * PaymentProviderBase.handleActivityResult with provider id 2, which ProviderFactory maps to
 * IboxPaymentProvider.
 */
package cloud.beltetix.agent.ecash.ibox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cloud.beltetix.agent.payment.PaymentProviderBase;
import cloud.beltetix.agent.permission.PermissionHelper;

public class IboxSettingsActivity extends Activity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Test purchases started from the fragment's dialog are launched with this activity, so
        // their purchase and reversal results arrive here.
        PaymentProviderBase.handleActivityResult(this, 2, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new IboxSettingsFragment(), "ibox_settings_fragment").commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper.onPermissionResult(this, requestCode, permissions, grantResults);
    }
}
