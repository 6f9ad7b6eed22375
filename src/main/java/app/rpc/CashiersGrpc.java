package app.rpc;

import e.b.t0;

public final class CashiersGrpc {

  private CashiersGrpc() {}

  // Static method descriptors that strictly reflect the proto.
  private static volatile t0<CashiersMessages.LoginRequest,
      CashiersMessages.LoginResponse> loginMethod;

  public static t0<CashiersMessages.LoginRequest,
      CashiersMessages.LoginResponse> getLoginMethod() {
    t0<CashiersMessages.LoginRequest, CashiersMessages.LoginResponse> getLoginMethod;
    if ((getLoginMethod = CashiersGrpc.loginMethod) == null) {
      synchronized (CashiersGrpc.class) {
        if ((getLoginMethod = CashiersGrpc.loginMethod) == null) {
          t0.b_2 builder = t0.e();
          builder.a(t0.d_2.UNARY);
          builder.a(t0.a("kasscloud.pb.v1.Cashiers", "Login"));
          builder.a(true);
          builder.a(e.b.m1.d_2.a(CashiersMessages.LoginRequest.getDefaultInstance()));
          builder.b(e.b.m1.d_2.a(CashiersMessages.LoginResponse.getDefaultInstance()));
          builder.a(new CashiersMethodDescriptorSupplier("Login"));
          CashiersGrpc.loginMethod = getLoginMethod = builder.a();
        }
      }
    }
    return getLoginMethod;
  }

  /**
   * Creates a new blocking-style stub that supports all types of calls on the service
   */
  public static CashiersBlockingStub newBlockingStub(
      e.b.e_2 channel) {
    return new CashiersBlockingStub(channel);
  }

  public static final class CashiersBlockingStub extends e.b.n1.a_2<CashiersBlockingStub> {
    private CashiersBlockingStub(e.b.e_2 channel) {
      super(channel);
    }

    private CashiersBlockingStub(e.b.e_2 channel,
        e.b.d_2 callOptions) {
      super(channel, callOptions);
    }

    @Override
    protected CashiersBlockingStub a(e.b.e_2 channel,
        e.b.d_2 callOptions) {
      return new CashiersBlockingStub(channel, callOptions);
    }

    /**
     * <pre>
     *  Login to cloud
     * </pre>
     */
    public CashiersMessages.LoginResponse login(CashiersMessages.LoginRequest request) {
      return e.b.n1.b_2.a(
          b(), getLoginMethod(), a(), request);
    }
  }

  private static abstract class CashiersBaseDescriptorSupplier
      implements e.b.m1.a_2, e.b.m1.c_2 {
    CashiersBaseDescriptorSupplier() {}
  }

  private static final class CashiersMethodDescriptorSupplier
      extends CashiersBaseDescriptorSupplier
      implements e.b.m1.b_2 {

    CashiersMethodDescriptorSupplier(String methodName) {
    }
  }
}
