/*
 * Runs ReceiptActivity against a Bluetooth socket shadowed by Robolectric and compares the exact
 * bytes the printer receives. The cases are the test page under each code-page and charset
 * setting, the page after the activity is recreated, a registered receipt and its reprint, and the
 * results returned when the printer, the adapter or Bluetooth support is missing. setUp enables
 * the adapter, takes the socket before any activity connects, calls TestSupport.useBackend and
 * stores a standard printer at a fixed address. printed drains everything written to that socket
 * so far, so each check sees only the output since the previous drain.
 */
package cloud.beltetix.agent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final Charset CP866 = Charset.forName("IBM866");
    private static final String TEST_PAGE = "Тест печати QR-кода...";
    /**
     * Read by printed, and replaced whenever the device shadows are reset.
     */
    private BluetoothSocket socket;

    @Before
    public void setUp() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        socket = printerSocket();
        TestSupport.useBackend();
        TestSupport.prefs().edit().putString("printer_device", ADDRESS).putString("printer_model", "standard").commit();
    }

    /** Robolectric hands every connection to a device the same socket: this one. */
    private static BluetoothSocket printerSocket() throws IOException {
        // The UUID passed plays no part in which socket comes back.
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS).createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    private static ReceiptActivity start(Intent intent) {
        return Robolectric.buildActivity(ReceiptActivity.class, intent).setup().get();
    }

    private static Intent testPrint() {
        return new Intent(RuntimeEnvironment.getApplication(), ReceiptActivity.class).putExtra("action", "test_print");
    }

    private byte[] printed() throws IOException {
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // available counts bytes that were written and not yet read, so draining stops at the end
        // of the current output without blocking.
        while (sink.available() > 0) {
            bytes.write(sink.read());
        }
        return bytes.toByteArray();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            bytes.write(part, 0, part.length);
        }
        return bytes.toByteArray();
    }

    /**
     * Waits for the confirmation dialog the activity shows before printing, then confirms it
     * through ReceiptActivityTest.
     */
    private static void confirmWhenAsked(Activity activity) throws InterruptedException {
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestDialog() != null);
        ReceiptActivityTest.confirm(activity);
    }

    @Test
    public void printsTheTestPage() throws Exception {
        byte[] text = TEST_PAGE.getBytes(CP866);
        confirmWhenAsked(start(testPrint()));
        // With no code page or charset stored, the output is the prefix 0x1b 0x40 followed by the
        // page in IBM866.
        assertArrayEquals(concat(new byte[]{0x1b, 0x40}, text), printed());

        // A numeric code page adds 0x1b 0x74 and that number as one byte after the prefix; for
        // example, 17 becomes the byte 17.
        TestSupport.prefs().edit().putString("printer_code_page", "17").commit();
        // Resetting the dialog shadow makes confirmWhenAsked wait for the new activity's dialog
        // instead of finding the old one.
        ShadowAlertDialog.reset();
        confirmWhenAsked(start(testPrint()));
        assertArrayEquals(concat(new byte[]{0x1b, 0x40, 0x1b, 0x74, 17}, text), printed());

        // With code page none, no selection bytes are sent, and the stored charset replaces IBM866
        // for the text.
        TestSupport.prefs().edit().putString("printer_code_page", "none").putString("printer_charset", "UTF-8").commit();
        ShadowAlertDialog.reset();
        confirmWhenAsked(start(testPrint()));
        assertArrayEquals(concat(new byte[]{0x1b, 0x40}, TEST_PAGE.getBytes("UTF-8")), printed());
    }

    @Test
    public void keepsTheTestPageOnRotation() throws Exception {
        // The dialog appears on the first instance; after recreate it must appear again on the new
        // instance, and the page must be printed only once, after confirming there.
        ActivityController<ReceiptActivity> controller = Robolectric.buildActivity(ReceiptActivity.class, testPrint()).setup();
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestDialog() != null);
        // Clearing the dialog shadow makes the wait see the recreated activity's dialog.
        ShadowDialog.reset();
        // The old activity closes its connection; the printer takes a new one, as a real one does.
        ShadowBluetoothDevice.reset();
        socket = printerSocket();
        confirmWhenAsked(controller.recreate().get());
        assertArrayEquals(concat(new byte[]{0x1b, 0x40}, TEST_PAGE.getBytes(CP866)), printed());
    }

    @Test
    public void registersThenPrintsAndPrintsACopy() throws Exception {
        // Registration needs a logged-in session, and the printed receipt must carry the title, an
        // item and the order id.
        TestSupport.logIn();
        ReceiptActivity registration = start(ReceiptActivityTest.receiptIntent("printed-1", TestSupport.RECEIPT));
        confirmWhenAsked(registration);
        assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());
        String receipt = new String(printed(), CP866);
        assertTrue(receipt, receipt.contains("Кассовый чек") && receipt.contains("Хлеб") && receipt.contains("printed-1"));

        // A reprint by requestId is awaited without any confirmation and must produce exactly the
        // bytes of the first print.
        ReceiptActivity copy = start(new Intent(RuntimeEnvironment.getApplication(), ReceiptActivity.class)
                .putExtra("action", "print").putExtra("requestId", "printed-1"));
        TestSupport.waitUntil(copy::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(copy).getResultCode());
        assertEquals(receipt, new String(printed(), CP866));
    }

    @Test
    public void printerErrors() throws Exception {
        // Making connect fail and closing the socket leaves the printer unreachable, so the
        // activity finishes with the not-available message.
        shadowOf(socket).setConnectException(new IOException("no printer"));
        socket.close();
        ReceiptActivity unreachable = start(testPrint());
        TestSupport.waitUntil(unreachable::isFinishing);
        assertEquals(unreachable.getString(R.string.printer_is_not_available),
                shadowOf(unreachable).getResultIntent().getStringExtra("message"));

        // With the adapter off, the result carries code -32000 and the Bluetooth message, and it
        // is read right after setup with no wait.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ReceiptActivity off = start(testPrint());
        assertEquals(-32000, shadowOf(off).getResultIntent().getIntExtra("code", 0));
        assertEquals(off.getString(R.string.bluetooth_is_not_available), shadowOf(off).getResultIntent().getStringExtra("message"));

        // When Bluetooth is reported as unsupported, the same message is expected.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ReceiptActivity none = start(testPrint());
        assertEquals(none.getString(R.string.bluetooth_is_not_available), shadowOf(none).getResultIntent().getStringExtra("message"));
    }
}
