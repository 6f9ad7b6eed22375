/*
 * Checks registration and printing rules through ApiClient after TestSupport logs in. Consecutive
 * registrations must get consecutive document numbers, and underpaid or empty receipts must fail.
 * A registered order must print its item and sum. An unknown order and a made-up session must be
 * rejected with gRPC status codes. The client is built from the stored session and shut down at
 * the end.
 */
package cloud.beltetix.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import app.rpc.OrdersGrpc;
import app.rpc.OrdersMessages.Item;
import app.rpc.OrdersMessages.OrderRequest;
import app.rpc.OrdersMessages.Payment;
import app.rpc.OrdersMessages.Receipt;
import app.rpc.OrdersMessages.RegisterResponse;
import app.rpc.OrdersMessages.RegistrationRequest;
import cloud.beltetix.agent.api.ApiClient;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The backend stand-in's rules, reached through the app's ApiClient. */
@RunWith(RobolectricTestRunner.class)
public class BackendRulesTest {

    /**
     * One item priced 2500 with quantity 2, so its sum is 5000: cash of 5000 pays it exactly and
     * 4999 leaves it short.
     */
    private static RegistrationRequest request(String orderId, int cash) {
        Receipt receipt = Receipt.newBuilder()
                .addItems(Item.newBuilder().setName("Вода").setPrice(2500).setQuantity(2))
                .setPayment(Payment.newBuilder().setCash(cash)).build();
        return RegistrationRequest.newBuilder().setOrderId(orderId).setReceipt(receipt).build();
    }

    @Test
    public void rules() throws Exception {
        TestSupport.logIn();
        ApiClient client = new ApiClient(RuntimeEnvironment.getApplication(),
                TestSupport.prefs().getString("session", null), "key", "app");
        // The stub carries the session's auth headers and is reused for every call below.
        OrdersGrpc.OrdersBlockingStub stub = client.addAuthHeaders(OrdersGrpc.newBlockingStub(client.getChannel()));

        RegisterResponse first = client.register(stub, request("rules-1", 5000));
        RegisterResponse second = client.register(stub, request("rules-2", 5000));
        assertEquals("success", first.getStatus());
        // rules-2 must get exactly the document number that follows rules-1.
        assertEquals(first.getRegistrationInfo().getDocumentNumber() + 1, second.getRegistrationInfo().getDocumentNumber());
        assertEquals("failed", client.register(stub, request("rules-3", 4999)).getStatus());
        // A receipt with no items and zero cash must also fail.
        assertEquals("failed", client.register(stub, RegistrationRequest.newBuilder().setOrderId("rules-4")
                .setReceipt(Receipt.newBuilder().setPayment(Payment.newBuilder().setCash(0))).build()).getStatus());

        // print is given a null context; the text must show the item name and its 5000 sum as
        // 50.00.
        String text = client.print(null, stub, OrderRequest.newBuilder().setOrderId("rules-2").build()).getData();
        assertEquals(true, text.contains("Вода") && text.contains("50.00"));
        // Called on the stub directly, an unknown order id must end in NOT_FOUND.
        expectStatus(Status.Code.NOT_FOUND, () -> stub.print(OrderRequest.newBuilder().setOrderId("unknown").build()));

        // This client shares the same channel but is built with a made-up session and no key, so
        // only its headers differ, and the server must reject it.
        OrdersGrpc.OrdersBlockingStub stranger = new ApiClient(RuntimeEnvironment.getApplication(), "forged", null, null)
                .addAuthHeaders(OrdersGrpc.newBlockingStub(client.getChannel()));
        expectStatus(Status.Code.UNAUTHENTICATED, () -> stranger.registration(request("rules-5", 5000)));
        client.shutdown();
    }

    private static void expectStatus(Status.Code code, Runnable call) {
        try {
            call.run();
            // fail throws AssertionError, not StatusRuntimeException, so a call that returns
            // normally is not caught below and fails the test.
            fail("expected " + code);
        } catch (StatusRuntimeException exc) {
            assertEquals(code, exc.getStatus().getCode());
        }
    }
}
