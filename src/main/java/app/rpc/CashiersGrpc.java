/*
 * Client-side binding for the unary Login call of the Cashiers service. getLoginMethod builds the
 * call's MethodDescriptor on first use and caches it, and the blocking stub passes that
 * descriptor, with the stub's channel and call options, to ClientCalls.blockingUnaryCall. The
 * descriptor-supplier classes let gRPC tooling look up the protobuf file, service and method
 * descriptors in CashiersMessages by name. Stubs are created only through newBlockingStub; copies
 * with changed call options, such as a deadline, are rebuilt through build.
 */
package app.rpc;

import io.grpc.MethodDescriptor;

public final class CashiersGrpc {

  private CashiersGrpc() {}

  // Static method descriptors that strictly reflect the proto.
  private static volatile MethodDescriptor<CashiersMessages.LoginRequest,
      CashiersMessages.LoginResponse> loginMethod;

  public static MethodDescriptor<CashiersMessages.LoginRequest,
      CashiersMessages.LoginResponse> getLoginMethod() {
    MethodDescriptor<CashiersMessages.LoginRequest, CashiersMessages.LoginResponse> getLoginMethod;
    // Double-checked locking: the volatile field is read once without a lock, and only a null
    // value enters the synchronized block. There it is checked again, so racing threads build at
    // most one descriptor, which every caller then shares.
    if ((getLoginMethod = CashiersGrpc.loginMethod) == null) {
      synchronized (CashiersGrpc.class) {
        if ((getLoginMethod = CashiersGrpc.loginMethod) == null) {
          MethodDescriptor.Builder builder = MethodDescriptor.newBuilder();
          builder.setType(MethodDescriptor.MethodType.UNARY);
          // Produces "kasscloud.pb.v1.Cashiers/Login", which must match the service and method
          // names the server registers.
          builder.setFullMethodName(MethodDescriptor.generateFullMethodName("kasscloud.pb.v1.Cashiers", "Login"));
          builder.setSampledToLocalTracing(true);
          // The default instances give ProtoUtils the message types it uses to serialize requests
          // and parse responses.
          builder.setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(CashiersMessages.LoginRequest.getDefaultInstance()));
          builder.setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(CashiersMessages.LoginResponse.getDefaultInstance()));
          builder.setSchemaDescriptor(new CashiersMethodDescriptorSupplier("Login"));
          CashiersGrpc.loginMethod = getLoginMethod = builder.build();
        }
      }
    }
    return getLoginMethod;
  }

  /**
   * Creates a new blocking-style stub that supports all types of calls on the service
   */
  public static CashiersBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    return new CashiersBlockingStub(channel);
  }

  public static final class CashiersBlockingStub extends io.grpc.stub.AbstractStub<CashiersBlockingStub> {
    private CashiersBlockingStub(io.grpc.Channel channel) {
      super(channel);
    }

    private CashiersBlockingStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @Override
    protected CashiersBlockingStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new CashiersBlockingStub(channel, callOptions);
    }

    /**
     * <pre>
     *  Login to cloud
     * </pre>
     */
    public CashiersMessages.LoginResponse login(CashiersMessages.LoginRequest request) {
      // Blocks the calling thread until the server answers, and reports failures as
      // StatusRuntimeException, so callers run it off the main thread.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getLoginMethod(), getCallOptions(), request);
    }
  }

  private static abstract class CashiersBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    CashiersBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      return CashiersMessages.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // Looks the service up by its literal proto name; findServiceByName returns null if that
      // name is absent from the file descriptor.
      return getFileDescriptor().findServiceByName("Cashiers");
    }
  }

  private static final class CashiersMethodDescriptorSupplier
      extends CashiersBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {

    private final String methodName;

    CashiersMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }
}
