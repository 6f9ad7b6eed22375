// Stand-in for the cloud backend (can't be had here): a small plaintext gRPC server on
// 127.0.0.1 serving the Cashiers.Login, Orders.Registration and Orders.Print methods that
// CashiersGrpc and OrdersGrpc describe. Accounts come from stubs/cloud/beltetix/backend/accounts.tsv;
// sessions, registered orders and document numbers live in memory.
package cloud.beltetix.backend;

import app.rpc.CashiersGrpc;
import app.rpc.CashiersMessages.Cashier;
import app.rpc.CashiersMessages.LoginRequest;
import app.rpc.CashiersMessages.LoginResponse;
import app.rpc.OrdersGrpc;
import app.rpc.OrdersMessages.Item;
import app.rpc.OrdersMessages.OrderRequest;
import app.rpc.OrdersMessages.PrintResponse;
import app.rpc.OrdersMessages.Receipt;
import app.rpc.OrdersMessages.RegisterResponse;
import app.rpc.OrdersMessages.RegistrationInfo;
import app.rpc.OrdersMessages.RegistrationRequest;

import cloud.beltetix.agent.ConnectionConstants;
import cloud.beltetix.agent.api.DemoPaymentClient;

import io.grpc.Context;
import io.grpc.Contexts;
import io.grpc.Metadata;
import io.grpc.Server;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.ServerInterceptors;
import io.grpc.ServerServiceDefinition;
import io.grpc.Status;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.ServerCalls;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class BackendServer {
    public static final Path ACCOUNTS = Paths.get("stubs", "cloud", "beltetix", "backend", "accounts.tsv");
    private static final Metadata.Key<String> AUTHORIZATION =
            Metadata.Key.of("authorization", Metadata.ASCII_STRING_MARSHALLER);
    private static final Context.Key<String> SESSION = Context.key("session");

    private final Map<String, String[]> accounts = new HashMap<>();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final Map<String, RegistrationRequest> orders = new ConcurrentHashMap<>();
    private final Map<String, RegistrationInfo> registrations = new ConcurrentHashMap<>();
    private long lastDocumentNumber = 0;
    private Server server;

    public BackendServer(Path accountsFile) throws IOException {
        for (String line : Files.readAllLines(accountsFile, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                String[] fields = line.split("\t");
                accounts.put(fields[0], fields);
            }
        }
    }

    /** Serves on 127.0.0.1 at the given port. */
    public BackendServer start(int port) throws IOException {
        ServerServiceDefinition cashiers = ServerServiceDefinition
                .builder(CashiersGrpc.getLoginMethod().getServiceName())
                .addMethod(CashiersGrpc.getLoginMethod(), ServerCalls.asyncUnaryCall(this::login))
                .build();
        ServerServiceDefinition orders = ServerServiceDefinition
                .builder(OrdersGrpc.getRegistrationMethod().getServiceName())
                .addMethod(OrdersGrpc.getRegistrationMethod(), ServerCalls.asyncUnaryCall(this::registration))
                .addMethod(OrdersGrpc.getPrintMethod(), ServerCalls.asyncUnaryCall(this::print))
                .build();
        server = NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", port))
                .addService(cashiers)
                .addService(ServerInterceptors.intercept(orders, new SessionInterceptor()))
                .build()
                .start();
        return this;
    }

    public void stop() throws InterruptedException {
        server.shutdownNow().awaitTermination();
    }

    void login(LoginRequest request, StreamObserver<LoginResponse> response) {
        String[] account = accounts.get(request.getLogin());
        if (account == null || !account[1].equals(request.getPassword())) {
            response.onError(Status.INTERNAL.withDescription("invalid login or password").asRuntimeException());
            return;
        }
        String session = UUID.randomUUID().toString();
        sessions.add(session);
        Cashier cashier = Cashier.newBuilder().setId(account[2]).setName(account[3]).setPlace(account[4])
                .setInn(account[5]).setItemGroupId(account[6]).build();
        response.onNext(LoginResponse.newBuilder().setCashier(cashier).setSession(session).build());
        response.onCompleted();
    }

    void registration(RegistrationRequest request, StreamObserver<RegisterResponse> response) {
        String session = SESSION.get();
        if (session == null || !sessions.contains(session)) {
            response.onError(Status.UNAUTHENTICATED.withDescription("no session").asRuntimeException());
            return;
        }
        Receipt receipt = request.getReceipt();
        int itemsTotal = 0;
        for (Item item : receipt.getItemsList()) {
            itemsTotal += DemoPaymentClient.itemSum(item);
        }
        if (receipt.getItemsCount() == 0 || itemsTotal != DemoPaymentClient.paymentTotal(receipt.getPayment())) {
            response.onNext(RegisterResponse.newBuilder().setStatus("failed").build());
            response.onCompleted();
            return;
        }
        RegistrationInfo info;
        synchronized (this) {
            info = DemoPaymentClient.registrationInfo(request, ++lastDocumentNumber, false);
        }
        orders.put(request.getOrderId(), request);
        registrations.put(request.getOrderId(), info);
        response.onNext(RegisterResponse.newBuilder().setStatus("success").setRegistrationInfo(info).build());
        response.onCompleted();
    }

    void print(OrderRequest request, StreamObserver<PrintResponse> response) {
        RegistrationRequest order = orders.get(request.getOrderId());
        if (order == null) {
            response.onError(Status.NOT_FOUND.withDescription("unknown order " + request.getOrderId()).asRuntimeException());
            return;
        }
        String text = DemoPaymentClient.receiptText(order.getReceipt(), registrations.get(request.getOrderId()), request.getFormat());
        response.onNext(PrintResponse.newBuilder().setData(text).build());
        response.onCompleted();
    }

    /** Puts the bearer token of the call's authorization header into the call's context. */
    private static final class SessionInterceptor implements ServerInterceptor {
        @Override
        public <Q, A> ServerCall.Listener<Q> interceptCall(ServerCall<Q, A> call, Metadata headers,
                                                          ServerCallHandler<Q, A> next) {
            String authorization = headers.get(AUTHORIZATION);
            String session = authorization != null && authorization.startsWith("bearer ")
                    ? authorization.substring("bearer ".length()) : null;
            return Contexts.interceptCall(Context.current().withValue(SESSION, session), call, headers, next);
        }
    }

    /** Serves until stopped; the port is the first argument, the app's port by default. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : ConnectionConstants.DEFAULT_PORT;
        BackendServer backend = new BackendServer(ACCOUNTS).start(port);
        System.out.println("Backend stand-in on 127.0.0.1:" + port);
        backend.server.awaitTermination();
    }
}
