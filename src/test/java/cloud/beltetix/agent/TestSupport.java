/*
 * Provides shared test helpers: the receipt JSON, default SharedPreferences, one local
 * BackendServer for the whole run, a login that stores a real session from it, and a loop that
 * pumps the main looper while the app's background threads finish. Tests call useBackend or logIn
 * before starting an activity, so rpc_url and session are in place when the activity reads them.
 */
package cloud.beltetix.agent;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.rpc.CashiersGrpc;
import app.rpc.CashiersMessages.LoginRequest;
import cloud.beltetix.backend.BackendServer;
import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** The backend stand-in shared by the tests, and waiting for the app's background threads. */
final class TestSupport {
    /**
     * One item at 4500 × 2 = 9000, paid by cash 5000 + ecash 4000 = 9000. Tests change the payment
     * by text replacement, so this exact spelling matters.
     */
    static final String RECEIPT = "{\"items\":[{\"name\":\"Хлеб\",\"price\":4500,\"quantity\":2}],"
            + "\"payment\":{\"cash\":5000,\"ecash\":4000},\"customerContact\":\"buyer@example.com\"}";
    /**
     * Set even when start throws, so later calls never try to bind the port again.
     */
    private static boolean started;

    private TestSupport() {
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Starts the stand-in once for the test run and points the app's rpc_url at it. */
    static synchronized void useBackend() throws IOException {
        if (!started) {
            try {
                new BackendServer(BackendServer.ACCOUNTS).start(ConnectionConstants.DEFAULT_PORT);
            } catch (IOException exc) {
                // Another Robolectric sandbox of this run started it already.
            }
            started = true;
        }
        // Written on every call, because a test may have pointed rpc_url elsewhere.
        prefs().edit().putString("rpc_url", "127.0.0.1").commit();
    }

    /** Logs the first stand-in account in and stores its session, as the settings screen does. */
    static void logIn() throws IOException {
        useBackend();
        // Logs in over plaintext gRPC with one of the server's accounts, then stores session and
        // cashier_id in default preferences.
        ManagedChannel channel = ManagedChannelBuilder.forAddress("127.0.0.1", ConnectionConstants.DEFAULT_PORT)
                .usePlaintext().build();
        try {
            String session = CashiersGrpc.newBlockingStub(channel).login(LoginRequest.newBuilder()
                    .setLogin("79001234567").setPassword("secret").build()).getSession();
            prefs().edit().putString("session", session).putString("cashier_id", "1001").commit();
        } finally {
            // shutdownNow sits in finally, so a failed login still releases the channel.
            channel.shutdownNow();
        }
    }

    /** Runs the main looper until the condition holds (the app works on its own threads). */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // A 15-second limit turns a hang into a failed assertion.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives background threads time to run between idles.
            Thread.sleep(10);
        }
        // A last idle runs anything posted just as the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
