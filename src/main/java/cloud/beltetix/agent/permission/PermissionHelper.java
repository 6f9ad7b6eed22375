/*
 * Asks for coarse location permission and handles the answer. If the system says a rationale
 * should be shown, a dialog explains why, and its OK button sends the request; otherwise the
 * request goes out at once. The activity must pass its permission result to onPermissionResult,
 * which matches it against request code 2 and, on a grant, starts the scan in the fragment tagged
 * "printer_fragment". After a denial where no rationale is due, the same explanation appears, but
 * its OK button does nothing.
 */
package cloud.beltetix.agent.permission;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cloud.beltetix.agent.PrinterDeviceDialog;
import cloud.beltetix.agent.ResourceIds;

public class PermissionHelper {
  /**
   * Both the request and onPermissionResult use this code, so a change must keep the two in step.
   */
  private static final int PERMISSION_REQUEST_ACCESS_COARSE_LOCATION = 2;

  private static void requestPermissions(Activity activity, String[] permissions) {
    ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_ACCESS_COARSE_LOCATION);
  }

  public static Boolean hasLocationPermission(Context context) {
    return ContextCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
  }

  public static void requestLocationPermission(final Activity activity) {
    if ( ActivityCompat.shouldShowRequestPermissionRationale(activity, ACCESS_COARSE_LOCATION) ) {
      new AlertDialog.Builder(activity)
              .setMessage(activity.getString(ResourceIds.permission_bt_scan_rationale))
              .setPositiveButton(activity.getString(ResourceIds.permissions_ok),
                      new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                          requestPermissions(activity, new String[] {ACCESS_COARSE_LOCATION});
                        }
                      })
              .show();
    } else {
      requestPermissions(activity, new String[]{ACCESS_COARSE_LOCATION});
    }
  }

  public static void onPermissionResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    // An empty grantResults array, or a result with another request code, goes to the denial
    // branch.
    if (requestCode == PERMISSION_REQUEST_ACCESS_COARSE_LOCATION
            && grantResults.length > 0 && grantResults[0] == PERMISSION_GRANTED ) {
      // A missing fragment means no scan. A fragment with this tag that is not a
      // PrinterDeviceDialog makes the cast throw ClassCastException.
      Fragment fragment = activity.getFragmentManager().findFragmentByTag("printer_fragment");
      if ( fragment != null ) {
        ((PrinterDeviceDialog)fragment).startScan();
      }
    } else {
      // The dialog only informs the user here. It does not ask again.
      if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, ACCESS_COARSE_LOCATION)) {
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(ResourceIds.permission_bt_scan_rationale))
                .setPositiveButton(activity.getString(ResourceIds.permissions_ok),
                        new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                          }
                        })
                .show();
      }
    }
  }
}
