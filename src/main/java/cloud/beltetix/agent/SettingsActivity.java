/*
 * Shows SettingsFragment as the whole content, forwards permission results to PermissionHelper,
 * and stores login data when a login started with request code 1 returns RESULT_OK. isLoginSuccess
 * and saveLoginData are static, so other hosts can apply the same check and storage.
 */
package cloud.beltetix.agent;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;

import androidx.appcompat.app.AppCompatActivity;
import cloud.beltetix.agent.permission.PermissionHelper;

public class SettingsActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getFragmentManager().beginTransaction()
        .replace(android.R.id.content, new SettingsFragment(), "settings_fragment").commit();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (!isLoginSuccess(requestCode, resultCode)) {
        return;
    }
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
    SharedPreferences.Editor editor = pref.edit();
    saveLoginData(editor, data);
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    PermissionHelper.onPermissionResult(this, requestCode, permissions, grantResults);
  }

  public static boolean isLoginSuccess(int requestCode, int resultCode) {
    return requestCode == 1 && resultCode == RESULT_OK;
  }

  public static void saveLoginData(SharedPreferences.Editor editor, Intent data) {
    editor.putString("session", data.getStringExtra("session"));

    String name = data.getStringExtra("name");
    String login = data.getStringExtra("login");
    // Keeps only the text before the first comma, trimmed, so "Cashier, shift 2" becomes
    // "Cashier".
    if (name.contains(",")) {
      String[] nameParts = name.split(",");
      name = nameParts[0].trim();
    }

    editor.putString("cashier_id", data.getStringExtra("cashier_id"));
    // The stored login holds only digits, so a "+" is prepended before formatting it as an
    // international number.
    editor.putString("registration",
        name + " (" + PhoneNumberUtils.formatNumber("+" + login) + ")");
    // apply updates the in-memory preferences at once and writes them to disk in the background.
    editor.apply();
  }
}
