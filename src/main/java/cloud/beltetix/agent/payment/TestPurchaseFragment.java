/*
 * Dialog for a trial purchase. It reads a provider id and a user id from its arguments, asks for
 * an email and an amount, and on confirm calls the provider's startPurchase with the hosting
 * activity. The result therefore returns to that activity's onActivityResult, which in
 * IboxSettingsActivity routes to handleActivityResult. With no arguments the provider is null and
 * confirming does nothing, so newInstance is the way to create it.
 */
package cloud.beltetix.agent.payment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import app.ui.dialog.SafeDialogFragment;
import cloud.beltetix.agent.ResId;
import cloud.beltetix.agent.ResLayout;
import cloud.beltetix.agent.ResourceIds;

public class TestPurchaseFragment extends SafeDialogFragment {
    /**
     * Re-read from the arguments in onCreateDialog, so it survives the fragment being recreated.
     */
    private String userId = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        Bundle args = getArguments();
        // getInt on a missing key gives 0, which createProvider maps to null.
        final ProviderFactory.PaymentProvider provider = args != null ? ProviderFactory.createProvider(args.getInt("provider_id_key")) : null;
        if (args != null) userId = args.getString("user_id_key");
        View dialogForm = getActivity().getLayoutInflater().inflate(ResLayout.test_purchase_dialog, null);
        final EditText emailInput = dialogForm.findViewById(ResId.email);
        final EditText amountInput = dialogForm.findViewById(ResId.amount);
        emailInput.requestFocus();
        AlertDialog dialog = new AlertDialog
                .Builder(getActivity())
                .setTitle(getString(ResourceIds.ecash_purchase_test))
                .setMessage(getActivity().getString(ResourceIds.test_purchase_note))
                .setPositiveButton(getString(ResourceIds.pref_ecash_setting_header), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty amount means 1 and "2.50" gives 2.5; text that
                        // Double.parseDouble rejects shows a toast and starts nothing.
                        double sum = 1;
                        if(!amountInput.getText().toString().isEmpty()){
                            try {
                                sum = Double.parseDouble(amountInput.getText().toString());
                            } catch (NumberFormatException e) {
                                Toast.makeText(getActivity(), getString(ResourceIds.purchase_error), Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        if(provider != null) {
                            // Phone is always empty for a test purchase.
                            provider.startPurchase(getActivity(), sum, emailInput.getText().toString(), "", userId);
                        }
                    }
                })
                .setView(dialogForm)
                .create();
        if(dialog.getWindow() != null){
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        return dialog;
    }

    public TestPurchaseFragment(){
    }

    public static DialogFragment newInstance(int providerId, String userId) {
        TestPurchaseFragment instance = new TestPurchaseFragment();
        instance.userId = userId;
        // A new instance has no arguments yet, so a fresh Bundle is normally created here.
        Bundle args = instance.getArguments();
        if(args == null) {
            args = new Bundle();
        }
        // provider_id_key feeds ProviderFactory.createProvider in onCreateDialog.
        args.putInt("provider_id_key", providerId);
        args.putString("user_id_key", userId);
        try {
            instance.setArguments(args);
        } catch (IllegalStateException e){

        }
        return instance;
    }
}
