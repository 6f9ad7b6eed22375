package cloud.beltetix.agent;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

/**
 * Hosts the printer settings fragment.
 */
public class PrinterSettingsActivity extends AppCompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // After recreation the fragment manager restores the fragment itself.
    if (savedInstanceState != null) return;

    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    fragmentTransaction.add(android.R.id.content, new PrinterSettingsFragmentCompat(),
            "settings_fragment");
    fragmentTransaction.commit();

  }
}
