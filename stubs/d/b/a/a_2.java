// Replacement for the Bluetooth receipt-printer driver library that ReceiptActivity calls as
// d.b.a.a_2 (not served by any registry): the called members only, under the callers' names. It
// connects an RFCOMM serial-port socket to the printer off the main thread, reports the state to
// the handler (what 1 with arg1 2 connecting / 3 connected, what 6 when it cannot connect) and
// writes raw bytes to the socket.
package d.b.a;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class a_2 {
    private static final String TAG = "BluetoothPrinter";
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int STATE_NONE = 0;
    private static final int STATE_IDLE = 1;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_CONNECTED = 3;

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final Handler handler;
    private volatile int state = STATE_NONE;
    private BluetoothSocket socket;
    private OutputStream output;

    public a_2(Context context, Handler handler) {
        this.handler = handler;
    }

    /** A Bluetooth adapter exists. */
    public boolean b() {
        return adapter != null;
    }

    /** The adapter is on. */
    public boolean c() {
        return adapter != null && adapter.isEnabled();
    }

    /** Ready to connect: any earlier connection is closed and the driver is idle. */
    public synchronized void d() {
        closeSocket();
        state = STATE_IDLE;
    }

    /** The device of that address, or null for a string that is no Bluetooth address. */
    public BluetoothDevice a(String address) {
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return null;
        }
        return adapter.getRemoteDevice(address);
    }

    /** Connects to the device off the main thread; the handler hears how it went. */
    public void a(final BluetoothDevice device) {
        if (device == null) {
            handler.obtainMessage(6).sendToTarget();
            return;
        }
        setState(STATE_CONNECTING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BluetoothSocket connected = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
                    connected.connect();
                    synchronized (a_2.this) {
                        socket = connected;
                        output = connected.getOutputStream();
                    }
                    setState(STATE_CONNECTED);
                } catch (IOException | RuntimeException exc) {
                    Log.w(TAG, "Cannot connect to " + device.getAddress(), exc);
                    state = STATE_NONE;
                    handler.obtainMessage(6).sendToTarget();
                }
            }
        }, "printer-connect").start();
    }

    /** The connection state; 3 is connected. */
    public int a() {
        return state;
    }

    /** Writes the bytes to the printer. */
    public synchronized void a(byte[] data) {
        if (output == null) {
            return;
        }
        try {
            output.write(data);
            output.flush();
        } catch (IOException exc) {
            Log.w(TAG, "Cannot write to the printer", exc);
        }
    }

    /** Closes the connection. */
    public synchronized void e() {
        closeSocket();
        state = STATE_NONE;
    }

    private void setState(int newState) {
        state = newState;
        handler.obtainMessage(1, newState, -1).sendToTarget();
    }

    private void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException exc) {
                Log.w(TAG, "Cannot close the printer socket", exc);
            }
        }
        socket = null;
        output = null;
    }
}
