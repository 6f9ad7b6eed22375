package cloud.beltetix.agent;

import android.os.Bundle;

import androidx.appcompat.app.d_2;
import androidx.fragment.app.n;

/**
 * Hosts the printer settings fragment.
 */
public class PrinterSettingsActivity extends d_2 {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    n fragmentTransaction = g().a();
    fragmentTransaction.a(android.R.id.content, new PrinterSettingsFragment(),
            "settings_fragment");
    fragmentTransaction.a();

  }
}
