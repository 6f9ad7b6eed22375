/*
 * Dialog that collects a phone number and a password. On the positive button it starts
 * LoginActivity for a result with request code 1 from the host activity, so the outcome arrives in
 * that activity's onActivityResult and not in this fragment.
 */
package cloud.beltetix.agent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import app.ui.dialog.SafeDialogFragment;

public class LoginDialogFragment extends SafeDialogFragment {

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    super.onCreateDialog(savedInstanceState);

    View view = getActivity().getLayoutInflater().inflate(ResLayout.login_dialog, null);
    final EditText phoneText = view.findViewById(ResId.login);
    final EditText passwordText = view.findViewById(ResId.password);
    phoneText.requestFocus();
    phoneText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
    // The listener starts the activity from this captured host; starting it from the fragment
    // would deliver the result to the fragment instead.
    final Activity current = getActivity();

    AlertDialog dialog = new AlertDialog.Builder(getActivity())
        .setTitle(getActivity().getString(ResourceIds.registration_title))
        .setPositiveButton(getActivity().getString(ResourceIds.registration_button),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Strips every non-digit and prepends 7, so "(912) 345-67-89" becomes
                // "79123456789".
                String phone = "7" + phoneText.getText().toString().replaceAll("[^0-9]", "");
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("login", phone);
                intent.putExtra("password", passwordText.getText().toString());
                current.startActivityForResult(intent, 1);
              }
            }
        )
        .setView(view)
        .create();

    // getWindow can return null; when a window exists, the soft keyboard is asked to open together
    // with the dialog.
    if (dialog.getWindow() != null) {
      dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
    return dialog;
  }
}
