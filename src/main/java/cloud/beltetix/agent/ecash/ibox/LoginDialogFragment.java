/*
 * Dialog that collects a login and password and stores them in default shared preferences under
 * IboxPaymentProvider.LOGIN_KEY and PASS_KEY. The write triggers IboxSettingsFragment's change
 * listener, which updates the login summary, and the next purchase or reversal reads the new pair.
 */
package cloud.beltetix.agent.ecash.ibox;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import app.ui.dialog.SafeDialogFragment;
import cloud.beltetix.agent.ResId;
import cloud.beltetix.agent.ResLayout;
import cloud.beltetix.agent.ResourceIds;

public class LoginDialogFragment extends SafeDialogFragment {
    public LoginDialogFragment(){
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        View loginDialog = getActivity().getLayoutInflater().inflate(ResLayout.ibox_login_dialog, null);
        final EditText loginInput = loginDialog.findViewById(ResId.login);
        final EditText passwordInput = loginDialog.findViewById(ResId.password);
        // Focus goes to the login field, and once the window exists the soft keyboard is asked to
        // show.
        loginInput.requestFocus();
        AlertDialog dialog = new AlertDialog
                .Builder(getActivity())
                .setTitle(getActivity().getString(ResourceIds.registration_title))
                .setPositiveButton(getActivity().getString(ResourceIds.registration_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button saves; dismissing the dialog any other way
                        // leaves the stored credentials unchanged, and empty fields are saved as
                        // empty strings.
                        saveCredentials(loginInput.getText().toString(), passwordInput.getText().toString());
                    }
                })
                .setView(loginDialog)
                .create();
        if(dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        return dialog;
    }

    private void saveCredentials(String login, String password) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(IboxPaymentProvider.LOGIN_KEY, login);
        editor.putString(IboxPaymentProvider.PASS_KEY, password);
        // apply writes to disk asynchronously, but the in-memory values and change listeners
        // update at once.
        editor.apply();
    }
}
