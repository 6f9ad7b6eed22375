/*
 * Answers order registrations and print requests locally, from the request itself, and keeps
 * per-order state in two maps keyed by order id. register builds registration info with document
 * number 0 and the demo flag set, stores both the request and that info, and always reports
 * success. print later looks up both entries to render the receipt text. No auth headers are
 * added. The public static helpers compute totals and lay out the fixed-width receipt.
 */
package cloud.beltetix.agent.api;

import android.content.Context;

import app.rpc.OrdersGrpc;
import app.rpc.OrdersMessages;
import app.rpc.OrdersMessages.Item;
import app.rpc.OrdersMessages.Payment;
import app.rpc.OrdersMessages.Receipt;
import app.rpc.OrdersMessages.RegistrationInfo;

import io.grpc.stub.AbstractStub;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Demo mode: registrations are answered here, from the request, with no account and no server.
 */
public class DemoPaymentClient extends ApiClient {
  /**
   * Kept so that print can rebuild the item lines; a repeated order id overwrites the earlier
   * entry in both maps.
   */
  private final Map<String, OrdersMessages.RegistrationRequest> requests = new HashMap<>();
  private final Map<String, RegistrationInfo> registrations = new HashMap<>();

  public DemoPaymentClient(Context context) throws Exception {
    super(context);
  }

  @Override
  public <T extends AbstractStub<T>> T addAuthHeaders(T stub) {
    return stub;
  }

  @Override
  public OrdersMessages.RegisterResponse register(OrdersGrpc.OrdersBlockingStub stub, OrdersMessages.RegistrationRequest request) {
    RegistrationInfo info = registrationInfo(request, 0, true);
    requests.put(request.getOrderId(), request);
    registrations.put(request.getOrderId(), info);
    return OrdersMessages.RegisterResponse.newBuilder().setStatus("success").setRegistrationInfo(info).build();
  }

  @Override
  public OrdersMessages.PrintResponse print(Context context, OrdersGrpc.OrdersBlockingStub stub, OrdersMessages.OrderRequest request) {
    // An order that was never registered here prints as empty text, not as an error.
    OrdersMessages.RegistrationRequest registered = requests.get(request.getOrderId());
    String text = registered == null ? "" :
        receiptText(registered.getReceipt(), registrations.get(request.getOrderId()), request.getFormat());
    return OrdersMessages.PrintResponse.newBuilder().setData(text).build();
  }

  /**
   * What a registration answers: the order, its document number, the paid total and the time.
   */
  public static RegistrationInfo registrationInfo(OrdersMessages.RegistrationRequest request, long documentNumber, boolean demo) {
    // The time is read from the device clock at call time and formatted without a zone or
    // fractions of a second; the root locale keeps the digits ASCII.
    return RegistrationInfo.newBuilder()
        .setOrderId(request.getOrderId())
        .setDocumentNumber(documentNumber)
        .setTotal(paymentTotal(request.getReceipt().getPayment()))
        .setTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).format(new Date()))
        .setDemo(demo)
        .build();
  }

  /**
   * Adds all five payment kinds in int arithmetic; for example, cash 5000 plus credit 1000 gives
   * 6000.
   */
  public static int paymentTotal(Payment payment) {
    return payment.getCash() + payment.getEcash() + payment.getPrepayment()
        + payment.getConsideration() + payment.getCredit();
  }

  public static int itemSum(Item item) {
    // Multiplies price by quantity and rounds to the nearest whole unit; for example, price 2500
    // and quantity 2 give 5000, which prints as 50.00.
    return (int) Math.round(item.getPrice() * item.getQuantity());
  }

  /**
   * The receipt as printer text; the narrow Mobika model gets 32 columns, others 48.
   */
  public static String receiptText(Receipt receipt, RegistrationInfo info, String format) {
    // The format is matched without regard to case and as a substring.
    int width = format.toLowerCase(Locale.ROOT).contains("mobika") ? 32 : 48;
    StringBuilder text = new StringBuilder(info.getDemo() ? "ДЕМО\n" : "").append("Кассовый чек\n");
    for (Item item : receipt.getItemsList()) {
      text.append(item.getName()).append('\n');
      text.append(line(item.getQuantity() + " x " + money(item.getPrice()), money(itemSum(item)), width));
    }
    // The total comes from the registration info, not from adding up the item lines, so the two
    // can differ.
    text.append(line("ИТОГ", money(info.getTotal()), width));
    text.append(line("Документ №", String.valueOf(info.getDocumentNumber()), width));
    text.append(line("Заказ", info.getOrderId(), width));
    // The time line is not padded.
    return text.append(info.getTime()).append('\n').toString();
  }

  private static String money(int kopecks) {
    // The whole part comes from integer division and the fraction from the absolute remainder, so
    // 5000 gives 50.00, 1234 gives 12.34 and -150 gives -1.50.
    return String.format(Locale.ROOT, "%d.%02d", kopecks / 100, Math.abs(kopecks % 100));
  }

  private static String line(String left, String right, int width) {
    StringBuilder line = new StringBuilder(left);
    // Pads with spaces until left and right together fill the width. For example, width 32 with
    // "ИТОГ" (4 characters) and "50.00" (5 characters) adds 23 spaces. When the two already fill
    // or exceed the width, no spaces are added and the line runs longer.
    while (line.length() + right.length() < width) {
      line.append(' ');
    }
    return line.append(right).append('\n').toString();
  }
}
