package app.rpc;

import e.b.t0;

public final class OrdersGrpc {

  private OrdersGrpc() {}

  // Static method descriptors that strictly reflect the proto.
  private static volatile t0<OrdersMessages.OrderRequest,
      OrdersMessages.PrintResponse> printMethod;

  public static t0<OrdersMessages.OrderRequest,
      OrdersMessages.PrintResponse> getPrintMethod() {
    t0<OrdersMessages.OrderRequest, OrdersMessages.PrintResponse> getPrintMethod;
    if ((getPrintMethod = OrdersGrpc.printMethod) == null) {
      synchronized (OrdersGrpc.class) {
        if ((getPrintMethod = OrdersGrpc.printMethod) == null) {
          t0.b_2 builder = t0.e();
          builder.a(t0.d_2.UNARY);
          builder.a(t0.a("kasscloud.pb.v1.Orders", "Print"));
          builder.a(true);
          builder.a(e.b.m1.d_2.a(OrdersMessages.OrderRequest.getDefaultInstance()));
          builder.b(e.b.m1.d_2.a(OrdersMessages.PrintResponse.getDefaultInstance()));
          builder.a(new OrdersMethodDescriptorSupplier("Print"));
          OrdersGrpc.printMethod = getPrintMethod = builder.a();
        }
      }
    }
    return getPrintMethod;
  }

  private static volatile t0<OrdersMessages.RegistrationRequest,
      OrdersMessages.RegisterResponse> registrationMethod;

  public static t0<OrdersMessages.RegistrationRequest,
      OrdersMessages.RegisterResponse> getRegistrationMethod() {
    t0<OrdersMessages.RegistrationRequest, OrdersMessages.RegisterResponse> getRegistrationMethod;
    if ((getRegistrationMethod = OrdersGrpc.registrationMethod) == null) {
      synchronized (OrdersGrpc.class) {
        if ((getRegistrationMethod = OrdersGrpc.registrationMethod) == null) {
          t0.b_2 builder = t0.e();
          builder.a(t0.d_2.UNARY);
          builder.a(t0.a("kasscloud.pb.v1.Orders", "Registration"));
          builder.a(true);
          builder.a(e.b.m1.d_2.a(OrdersMessages.RegistrationRequest.getDefaultInstance()));
          builder.b(e.b.m1.d_2.a(OrdersMessages.RegisterResponse.getDefaultInstance()));
          builder.a(new OrdersMethodDescriptorSupplier("Registration"));
          OrdersGrpc.registrationMethod = getRegistrationMethod = builder.a();
        }
      }
    }
    return getRegistrationMethod;
  }

  /**
   * Creates a new blocking-style stub that supports all types of calls on the service
   */
  public static OrdersBlockingStub newBlockingStub(
      e.b.e_2 channel) {
    return new OrdersBlockingStub(channel);
  }

  public static final class OrdersBlockingStub extends e.b.n1.a_2<OrdersBlockingStub> {
    private OrdersBlockingStub(e.b.e_2 channel) {
      super(channel);
    }

    private OrdersBlockingStub(e.b.e_2 channel,
        e.b.d_2 callOptions) {
      super(channel, callOptions);
    }

    @Override
    protected OrdersBlockingStub a(e.b.e_2 channel,
        e.b.d_2 callOptions) {
      return new OrdersBlockingStub(channel, callOptions);
    }

    /**
     * <pre>
     *  Registration
     * </pre>
     */
    public OrdersMessages.RegisterResponse registration(OrdersMessages.RegistrationRequest request) {
      return e.b.n1.b_2.a(
          b(), getRegistrationMethod(), a(), request);
    }

    /**
     * <pre>
     *  Print
     * </pre>
     */
    public OrdersMessages.PrintResponse print(OrdersMessages.OrderRequest request) {
      return e.b.n1.b_2.a(
          b(), getPrintMethod(), a(), request);
    }
  }

  private static abstract class OrdersBaseDescriptorSupplier
      implements e.b.m1.a_2, e.b.m1.c_2 {
    OrdersBaseDescriptorSupplier() {}
  }

  private static final class OrdersMethodDescriptorSupplier
      extends OrdersBaseDescriptorSupplier
      implements e.b.m1.b_2 {

    OrdersMethodDescriptorSupplier(String methodName) {
    }
  }
}
