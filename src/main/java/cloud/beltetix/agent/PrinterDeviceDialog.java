/*
 * Shows a dialog that lists Bluetooth printers as radio buttons, plus an entry for no device, and
 * saves the user's choice to the default SharedPreferences. onCreateDialog reads the arguments and
 * inflates dialogView. onActivityCreated then fills the list with bonded printers, and the scan
 * button starts discovery, whose broadcasts append newly found printers. When Bluetooth is off, an
 * enable button and a state receiver add the bonded printers once the adapter reaches STATE_ON.
 * Choosing an entry writes the address, or "none", under deviceKey, refreshes the matching
 * preference summary in the parent fragment and dismisses the dialog. All receivers are
 * unregistered in onDetach.
 */
package cloud.beltetix.agent;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.dialog.SafeDialogFragment;
import cloud.beltetix.agent.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PrinterDeviceDialog extends SafeDialogFragment {

    /**
     * Printer service device class code in bluetooth class descriptor.
     */
    private static final int DEVICE_CLASS_PRINTER = 0x0680;

    /**
     * Generic Bluetooth RFCOMM Service Class UUID.
     */
    private static final UUID SERIAL_UUID = UUID.fromString("0001101-0000-1000-8000-00805F9B34FB");

    /**
     * Null when the device has no Bluetooth. Each path that uses the adapter checks for this
     * first.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Devices that already have a button. Bonded devices and repeated ACTION_FOUND broadcasts for
     * the same device therefore never add a second button.
     */
    private List<BluetoothDevice> devices = new ArrayList<>();

    /**
     * Set to false when the first discovered printer arrives and never reset, so the header
     * appears at most once even across several scans.
     */
    private Boolean headerPending = true;

    /**
     * Assigned in onCreateDialog. The receivers, populateDevices and startScan all look up their
     * views through it.
     */
    private View dialogView = null;

    /**
     * Preference key under which the chosen device address is stored. The value "none" marks that
     * no device is selected, and it is also the default when the key is absent.
     */
    protected String deviceKey = null;
    private String noneTitle = null;
    private String dialogTitle = null;
    private String parentFragmentTag = null;

    private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)){
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Ignores devices that fail the printer check, as well as broadcasts that arrive
                // before the view exists.
                if (!isPrinterDevice(device) || dialogView == null) {
                    return;
                }

                RadioGroup printers = dialogView.findViewById(ResId.printers);
                if (!devices.contains(device)) {

                    // The header goes into the same RadioGroup, above the first discovered
                    // printer, which separates those printers from the bonded ones added earlier.
                    if (headerPending) {
                        headerPending = false;

                        TextView textView = new TextView(context);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(24, 32, 0, 32);
                        textView.setLayoutParams(layoutParams);
                        textView.setText(getString(ResourceIds.available_device));
                        printers.addView(textView);
                    }

                    devices.add(device);

                    RadioButton button = createDeviceButton(device);

                    // Reads the stored address again, so a previously chosen printer found by a
                    // scan appears checked.
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    String current = settings.getString(deviceKey, "none");

                    if (!"none".equals(current) && device.getAddress().equals(current)) {
                        button.setChecked(true);
                    }

                    printers.addView(button);
                }
            }
        }
    };

    private final BroadcastReceiver discoveryFinishedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                try {
                    // Unregistering stops any further ACTION_FOUND handling once discovery ends.
                    // Context.unregisterReceiver throws IllegalArgumentException if the receiver
                    // is not registered, and that case is ignored. This receiver itself stays
                    // registered until onDetach.
                    context.unregisterReceiver(foundReceiver);
                } catch (IllegalArgumentException ignore) {
                }
                Button scan = dialogView.findViewById(ResId.scan);
                scan.setEnabled(true);
                scan.setText(getString(ResourceIds.search));
            }
        }
    };

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra defaults to -1, which never equals STATE_ON. Intermediate states
                // such as turning on are ignored.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                    // Passes false so no second none button is added; the none button was already
                    // added in onActivityCreated. Bonded printers already listed are skipped
                    // through the devices check.
                    populateDevices(false);
                    dialogView.findViewById(ResId.enable).setVisibility(View.GONE);
                    dialogView.findViewById(ResId.scan).setEnabled(true);
                }
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateDialog has inflated dialogView. It is the only call that adds the
        // none button.
        populateDevices(true);

        dialogView.findViewById(ResId.scan).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Discovery results need location permission. Without it this click only requests
                // the permission and does not start a scan, so the user has to tap again.
                if (PermissionHelper.hasLocationPermission(getActivity())) {
                    startScan();
                } else {
                    PermissionHelper.requestLocationPermission(getActivity());
                }
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // Without arguments, all four fields stay null. The title and none label are then null,
        // and deviceKey is null when preferences are read or written.
        Bundle args = getArguments();
        if (args != null) {
            deviceKey = args.getString("device_key");
            noneTitle = args.getString("none_title_key");
            dialogTitle = args.getString("title_key");
            parentFragmentTag = args.getString("parent_fragment");
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        dialogView = inflater.inflate(ResLayout.printer_select, null);

        // With the adapter present but off, scanning is disabled until stateReceiver sees
        // STATE_ON. That receiver is registered only on this path.
        if (adapter != null && !adapter.isEnabled()) {
            getActivity().registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            dialogView.findViewById(ResId.scan).setEnabled(false);
            final Button enableButton = dialogView.findViewById(ResId.enable);
            enableButton.setVisibility(View.VISIBLE);
            enableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enableButton.setText(getString(ResourceIds.enable_bluetooth_progress));
                    enableButton.setEnabled(false);
                    // BluetoothAdapter.enable() returns before the adapter is on. The button stays
                    // disabled with its progress text, and stateReceiver then hides it.
                    adapter.enable();
                }
            });
        }

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(dialogTitle)
                .setView(dialogView)
                .create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Detaching cancels any discovery still running and removes every receiver, so no callback
        // touches getActivity() or dialogView after this point.
        unregisterReceivers();
    }

    private RadioButton createDeviceButton(final BluetoothDevice device) {
        // The label comes from device.getName(). A click saves the device and closes the dialog,
        // whether the button was added from the bonded list or from discovery.
        RadioButton button = new RadioButton(getActivity());
        button.setText(device.getName());
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 32, 0, 0);
        button.setLayoutParams(layoutParams);

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveDevice(device);
                dismiss();
            }
        });
        return button;
    }

    /**
     * Save a selected bluetooth device to settings.
     *
     * @param device a bluetooth device
     */
    public void saveDevice(BluetoothDevice device) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // models[1] is chosen when the device name contains the fixed substring checked below, and
        // models[0] otherwise. A null name also selects models[0]. The array needs at least two
        // entries.
        String models[] = getActivity().getResources().getStringArray(ArrayResources.printer_model_values);

        if (device.getName() != null && device.getName().contains("Mobika")) {
            settings.edit().putString("printer_model", models[1]).apply();
        } else {
            settings.edit().putString("printer_model", models[0]).apply();
        }

        // Each setting is written in its own edit and apply, so printer_model and the address are
        // stored as separate asynchronous commits.
        settings.edit().putString(deviceKey, device.getAddress()).apply();

        FragmentManager fragmentManager = getFragmentManager();
        // Refreshes the summary only if the fragment tagged parentFragmentTag is present. The cast
        // assumes it is a PreferenceFragment that holds a preference for deviceKey.
        Fragment fragment = fragmentManager.findFragmentByTag(parentFragmentTag);
        if (fragment != null) {
            Preference preference = ((PreferenceFragment) fragment).findPreference(deviceKey);
            preference.setSummary(device.getName());
        }
    }

    /**
     * Factory method to create a new instance of dialog.
     *
     * @param deviceKey settings key to save device link to
     * @param dialogTitle dialog title
     * @param noneTitle text for none button
     * @param parentFragmentTag tag of parent fragment
     * @return dialog instance
     */
    public static PrinterDeviceDialog newInstance(String deviceKey, String dialogTitle,
                                                  String noneTitle, String parentFragmentTag) {
        PrinterDeviceDialog dialog = new PrinterDeviceDialog();
        // A newly constructed fragment has no arguments yet, so in practice a new Bundle is always
        // created here.
        Bundle bundle = dialog.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putString("device_key", deviceKey);
        bundle.putString("none_title_key", noneTitle);
        bundle.putString("title_key", dialogTitle);
        bundle.putString("parent_fragment", parentFragmentTag);

        // setArguments throws IllegalStateException once the fragment's state has been saved. That
        // exception is swallowed, which would leave the dialog without its keys and titles.
        try {
            dialog.setArguments(bundle);
        } catch (IllegalStateException ignore) {
        }

        return dialog;
    }

    private void unregisterReceivers() {
        // Receivers are registered only when an adapter exists, through startScan or the
        // disabled-adapter branch of onCreateDialog. With no adapter, there is nothing to remove.
        if (adapter == null) {
            return;
        }

        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }

        // Each receiver is unregistered in its own try block, because any subset of them may never
        // have been registered, or may already be unregistered. foundReceiver, for example, is
        // removed at the end of discovery.
        try {
            getActivity().unregisterReceiver(foundReceiver);
        } catch (IllegalArgumentException ignore) {
        }

        try {
            getActivity().unregisterReceiver(discoveryFinishedReceiver);
        } catch (IllegalArgumentException ignore) {
        }

        try {
            getActivity().unregisterReceiver(stateReceiver);
        } catch (IllegalArgumentException ignore) {
        }
    }

    private RadioButton createNoneButton() {
        // The label is captured once, so the summary written on click matches the button text.
        final String label = noneTitle;

        RadioButton button = new RadioButton(getActivity());
        button.setText(label);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // Stores the "none" marker rather than removing the key. populateDevices and
                // foundReceiver treat that value as no selection.
                settings.edit().putString(deviceKey, "none").apply();

                Fragment fragment = getFragmentManager().findFragmentByTag(parentFragmentTag);
                if (fragment != null) {
                    Preference preference = ((PreferenceFragment) fragment).findPreference(deviceKey);
                    preference.setSummary(label);
                }

                dismiss();
            }
        });
        return button;
    }

    /**
     * Scan for bluetooth devices. The scan is asynchronous, so registers receiver and when scan completed, receiver code is executed.
     */
    public void startScan() {
        if (adapter == null) {
            return;
        }

        // The scan button stays disabled while discovery runs. discoveryFinishedReceiver enables
        // it again and restores its text.
        final Button scan = dialogView.findViewById(ResId.scan);
        scan.setEnabled(false);
        scan.setText(getString(ResourceIds.search_progress));

        IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        IntentFilter discoveryFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        getActivity().registerReceiver(PrinterDeviceDialog.this.foundReceiver, intentFilter);
        getActivity().registerReceiver(PrinterDeviceDialog.this.discoveryFinishedReceiver, discoveryFilter);

        // Discovery runs asynchronously. Results arrive only through the two receivers registered
        // just above, so those registrations must come first.
        adapter.startDiscovery();
    }

    /**
     * Check if a device is printer device based on bluetooth device class and UUID.
     *
     * @param device a bluetooth device
     * @return true if a device is printer device
     */
    public boolean isPrinterDevice(BluetoothDevice device) {
        // getDeviceClass returns the major and minor class bits, which are compared here against
        // the printer code.
        if (device.getBluetoothClass().getDeviceClass() == DEVICE_CLASS_PRINTER) {
            return true;
        }

        // BluetoothDevice.getUuids exists only from API 15. On older systems, only the class check
        // applies.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return false;
        }

        // getUuids returns the service UUIDs already cached for the device and can return null, in
        // which case the device does not count as a printer.
        ParcelUuid[] uuids = device.getUuids();
        if (uuids != null) {
            for (ParcelUuid uuid: uuids) {
                if (uuid.getUuid().compareTo(SERIAL_UUID) == 0) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A device is marked checked when its address equals the stored value. The none button is
     * checked when the stored value is "none", which includes the case where nothing is stored
     * yet.
     */
    private void populateDevices(Boolean withNone) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String current = settings.getString(deviceKey, "none");

        RadioGroup printers = dialogView.findViewById(ResId.printers);
        if (withNone) {
            RadioButton noneButton = createNoneButton();
            if ("none".equals(current)) {
                noneButton.setChecked(true);
            }

            printers.addView(noneButton);
        }

        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                // Only bonded devices are listed here. Devices that have not been paired appear
                // only through a scan.
                if (isPrinterDevice(device)&& !devices.contains(device)) {
                    devices.add(device);

                    RadioButton button = createDeviceButton(device);
                    if (!"none".equals(current) && device.getAddress().equals(current)) {
                        button.setChecked(true);
                    }

                    printers.addView(button);
                }
            }
        }
    }
}
