package app.ui.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

/** A {@link android.app.DialogFragment} whose {@link #show(FragmentManager, String)}
 * commits with state loss allowed, so showing it after the state is saved does not throw.
 * */
public class SafeDialogFragment extends DialogFragment {

  @Override
  public void show(FragmentManager manager, String tag) {
    FragmentTransaction ft = manager.beginTransaction();
    ft.add(this, tag);
    ft.commitAllowingStateLoss();
  }
}
