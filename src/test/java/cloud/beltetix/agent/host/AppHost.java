package cloud.beltetix.agent.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;

import cloud.beltetix.agent.ConnectionConstants;
import cloud.beltetix.agent.ReceiptUrlActivity;
import cloud.beltetix.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Properties;

/**
 * The README's start command: plays the Android host for the app with Robolectric. It starts the
 * backend stand-in (or uses one already serving on 127.0.0.1), points rpc_url at it, stores the
 * given settings, launches an activity and prints what it shows. Its name ends in no "Test", so
 * the normal test run leaves it out; it runs with -Dtest=AppHost and these properties:
 * activity=CLASS, url=URL (ReceiptUrlActivity), extra.KEY=VALUE, setting.KEY=VALUE, confirm=true.
 * Values "true" and "false" are booleans, "int:N" an int.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startBackend();
        Properties properties = System.getProperties();
        // rpc_url goes into the editor first, so a setting.rpc_url property put later into the
        // same editor overrides it.
        SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("rpc_url", "127.0.0.1");
        String url = properties.getProperty("url");
        // Without url the intent has no action; its target class is set further down, after the
        // extras are in.
        Intent intent = url == null ? new Intent() : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Properties that match neither prefix, such as url, activity, confirm or the JVM's own,
        // are skipped; every key is distinct, so the unordered iteration cannot change the result.
        for (String name : properties.stringPropertyNames()) {
            String value = properties.getProperty(name);
            if (name.startsWith("setting.")) {
                String key = name.substring("setting.".length());
                // Only the exact lowercase strings become booleans, and settings never get ints,
                // so setting.x=int:5 stores the string "int:5".
                if (value.equals("true") || value.equals("false")) {
                    settings.putBoolean(key, Boolean.parseBoolean(value));
                } else {
                    settings.putString(key, value);
                }
            } else if (name.startsWith("extra.")) {
                String key = name.substring("extra.".length());
                // Example: extra.amount=int:250 puts the Integer 250, while extra.amount=250 puts
                // the String "250"; "int:abc" throws NumberFormatException before anything is
                // launched.
                if (value.equals("true") || value.equals("false")) {
                    intent.putExtra(key, Boolean.parseBoolean(value));
                } else if (value.startsWith("int:")) {
                    intent.putExtra(key, Integer.parseInt(value.substring("int:".length())));
                } else {
                    intent.putExtra(key, value);
                }
            }
        }
        // commit writes synchronously, so the values are stored before the activity's onCreate
        // reads them.
        settings.commit();

        // This is computed even when activity is given, so the package must declare a launcher
        // activity, or getLaunchIntentForPackage gives null and this line throws.
        String launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName();
        // The choice runs in this order: the activity property, else ReceiptUrlActivity when url
        // is set, else the launcher.
        String activityName = properties.getProperty("activity", url != null ? ReceiptUrlActivity.class.getName() : launcher);
        intent.setClassName(app, activityName);
        // setup drives the activity through create, start and resume, with this intent as its
        // getIntent; an unknown class name throws ClassNotFoundException, and a non-Activity class
        // throws ClassCastException.
        Activity activity = Robolectric.buildActivity(Class.forName(activityName).asSubclass(Activity.class), intent).setup().get();
        System.out.println("Started " + activityName);
        // The launcher is only printed, never followed, so confirm has no effect on it.
        if (activityName.equals(launcher)) {
            for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
                if (fragment instanceof PreferenceFragment) {
                    print(((PreferenceFragment) fragment).getPreferenceScreen(), "");
                }
            }
            return;
        }
        // Boolean.getBoolean is true only when the system property confirm equals "true", ignoring
        // case; if the property is absent it is false.
        follow(activity, Boolean.getBoolean("confirm"));
    }

    private static void startBackend() {
        try {
            // Any IOException lands in the catch: a busy port from start, and also an unreadable
            // accounts file from the constructor, whose path is relative to the working directory.
            new BackendServer(BackendServer.ACCOUNTS).start(ConnectionConstants.DEFAULT_PORT);
            System.out.println("Backend stand-in started on 127.0.0.1:" + ConnectionConstants.DEFAULT_PORT);
        } catch (IOException exc) {
            System.out.println("Using the backend already serving on 127.0.0.1:" + ConnectionConstants.DEFAULT_PORT);
        }
    }

    private static void print(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            System.out.println(indent + preference.getTitle()
                    + (preference.getSummary() == null ? "" : ": " + preference.getSummary())
                    + (preference.isEnabled() || preference instanceof PreferenceGroup ? "" : " (disabled)"));
            if (preference instanceof PreferenceGroup) {
                print((PreferenceGroup) preference, indent + "  ");
            }
        }
    }

    /** Prints dialogs and toasts until the activity finishes, then its result. */
    private static void follow(Activity activity, boolean confirm) throws InterruptedException {
        // seen keeps a dialog from being reprinted on every pass; a new dialog object replaces it.
        AlertDialog seen = null;
        // Only the latest toast text is printed, so two toasts shown within one pass print once,
        // with the second one's text.
        int toasts = 0;
        long end = System.currentTimeMillis() + 30000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            // idle runs the tasks queued on the main looper, and the sleep below gives background
            // threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // isShowing skips a dialog that is already dismissed but is still the latest one
            // recorded.
            if (dialog != null && dialog != seen && dialog.isShowing()) {
                seen = dialog;
                System.out.println("Dialog: " + shadowOf(dialog).getTitle() + "\n  " + shadowOf(dialog).getMessage());
                if (confirm) {
                    // confirm assumes each dialog has a positive button, because getButton gives
                    // null when there is none.
                    System.out.println("Pressing " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                }
            }
            Thread.sleep(20);
        }
        // This last idle flushes tasks posted during the final pass, such as a toast shown while
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
        if (ShadowToast.shownToastCount() > toasts) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println(activity.isFinishing() ? "Finished" : "Still running after 30 s");
        // The code is 0, RESULT_CANCELED, when setResult was never called.
        System.out.println("Result code: " + shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The result intent is null when no data was set, so nothing is listed then.
        Bundle extras = result == null ? null : result.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                System.out.println("  " + key + " = " + extras.get(key));
            }
        }
    }
}
