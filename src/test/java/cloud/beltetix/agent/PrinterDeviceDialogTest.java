/*
 * Opens the printer-device dialog from the settings screen, with bonded devices set up in the
 * Robolectric Bluetooth shadow. It checks the radio list the dialog builds, what picking an entry
 * stores, and how newly discovered devices are added. setUp grants the Bluetooth permissions,
 * enables the adapter and bonds two devices before starting the activity, so they exist when the
 * dialog opens. labels reads the radio group's children in order so a test can compare the whole
 * list.
 */
package cloud.beltetix.agent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class PrinterDeviceDialogTest {
    private SettingsActivity activity;
    private PrinterDeviceDialog dialog;

    /**
     * BluetoothClass has no public int constructor, so it is called through ReflectionHelpers.
     */
    static BluetoothDevice device(String address, String name, int deviceClass) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ClassParameter.from(int.class, deviceClass)));
        return device;
    }

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Of these two bonded devices, only the one with class 0x0680 is expected in the list, and
        // the 0x0404 one is left out.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(
                device("00:11:22:33:44:55", "Mobika MP-1", 0x0680), device("00:11:22:33:44:66", "Headset", 0x0404))));
        activity = Robolectric.setupActivity(SettingsActivity.class);
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("settings_fragment");
        Preference devicePreference = settings.findPreference("printer_device");
        devicePreference.getOnPreferenceClickListener().onPreferenceClick(devicePreference);
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (PrinterDeviceDialog) activity.getFragmentManager().findFragmentByTag("printer_fragment");
    }

    private RadioGroup printers() {
        return dialog.getDialog().findViewById(R.id.printers);
    }

    private String[] labels() {
        String[] labels = new String[printers().getChildCount()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = ((TextView) printers().getChildAt(i)).getText().toString();
        }
        return labels;
    }

    @Test
    public void choosesABondedPrinter() {
        String none = activity.getString(R.string.pref_printer_device_none_entry);
        // The first row is the none entry, followed by the bonded devices that are kept.
        assertArrayEquals(new String[]{none, "Mobika MP-1"}, labels());
        printers().getChildAt(1).performClick();
        // Picking this device must store its address and the model value checked next, and must
        // show the device name as the preference summary; a device found by scanning gets standard
        // instead.
        assertEquals("00:11:22:33:44:55", TestSupport.prefs().getString("printer_device", null));
        assertEquals("mobika", TestSupport.prefs().getString("printer_model", null));
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("settings_fragment");
        assertEquals("Mobika MP-1", settings.findPreference("printer_device").getSummary());
    }

    @Test
    public void choosesNone() {
        // An address is stored first, to show that picking the none row overwrites it with the
        // literal none.
        TestSupport.prefs().edit().putString("printer_device", "00:11:22:33:44:55").commit();
        printers().getChildAt(0).performClick();
        assertEquals("none", TestSupport.prefs().getString("printer_device", null));
    }

    @Test
    public void scansForPrintersWithLocationPermission() {
        dialog.getDialog().findViewById(R.id.scan).performClick();
        // The first scan click only requests coarse location; scanning starts on the click after
        // the permission is granted.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(activity).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        dialog.getDialog().findViewById(R.id.scan).performClick();
        // While scanning, the scan button is disabled.
        assertFalse(dialog.getDialog().findViewById(R.id.scan).isEnabled());
        BluetoothDevice found = device("00:11:22:33:44:77", "Printer 58", 0x0680);
        // The same device is broadcast twice but must appear only once, after a header row that
        // follows the bonded devices.
        for (int i = 0; i < 2; i++) {
            activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
            shadowOf(Looper.getMainLooper()).idle();
        }
        String none = activity.getString(R.string.pref_printer_device_none_entry);
        assertArrayEquals(new String[]{none, "Mobika MP-1", activity.getString(R.string.available_device), "Printer 58"}, labels());
        printers().getChildAt(3).performClick();
        // A scanned device with this name is stored with the standard model.
        assertEquals("standard", TestSupport.prefs().getString("printer_model", null));
    }
}
