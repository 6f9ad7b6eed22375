/*
 * Client-side binding for the unary Print and Registration calls of the Orders service. Each
 * getter builds its MethodDescriptor on first use and caches it in its own volatile field, and the
 * blocking stub's two methods pass the matching descriptor, with the stub's channel and call
 * options, to ClientCalls.blockingUnaryCall. The descriptor suppliers resolve the protobuf file,
 * service and method descriptors from OrdersMessages by name for gRPC tooling. Print takes an
 * OrderRequest and returns a PrintResponse; Registration takes a RegistrationRequest and returns a
 * RegisterResponse.
 */
package app.rpc;

import io.grpc.MethodDescriptor;

public final class OrdersGrpc {

  private OrdersGrpc() {}

  // Static method descriptors that strictly reflect the proto.
  private static volatile MethodDescriptor<OrdersMessages.OrderRequest,
      OrdersMessages.PrintResponse> printMethod;

  public static MethodDescriptor<OrdersMessages.OrderRequest,
      OrdersMessages.PrintResponse> getPrintMethod() {
    MethodDescriptor<OrdersMessages.OrderRequest, OrdersMessages.PrintResponse> getPrintMethod;
    // Double-checked locking: the unlocked read of the volatile field returns the cached
    // descriptor, and only a null value takes the class lock. The second check inside the lock
    // stops two threads from each building one.
    if ((getPrintMethod = OrdersGrpc.printMethod) == null) {
      synchronized (OrdersGrpc.class) {
        if ((getPrintMethod = OrdersGrpc.printMethod) == null) {
          MethodDescriptor.Builder builder = MethodDescriptor.newBuilder();
          builder.setType(MethodDescriptor.MethodType.UNARY);
          // Produces "kasscloud.pb.v1.Orders/Print"; both Orders methods share the service prefix
          // and differ only in the method name.
          builder.setFullMethodName(MethodDescriptor.generateFullMethodName("kasscloud.pb.v1.Orders", "Print"));
          builder.setSampledToLocalTracing(true);
          builder.setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(OrdersMessages.OrderRequest.getDefaultInstance()));
          builder.setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(OrdersMessages.PrintResponse.getDefaultInstance()));
          builder.setSchemaDescriptor(new OrdersMethodDescriptorSupplier("Print"));
          OrdersGrpc.printMethod = getPrintMethod = builder.build();
        }
      }
    }
    return getPrintMethod;
  }

  private static volatile MethodDescriptor<OrdersMessages.RegistrationRequest,
      OrdersMessages.RegisterResponse> registrationMethod;

  public static MethodDescriptor<OrdersMessages.RegistrationRequest,
      OrdersMessages.RegisterResponse> getRegistrationMethod() {
    MethodDescriptor<OrdersMessages.RegistrationRequest, OrdersMessages.RegisterResponse> getRegistrationMethod;
    // Same pattern as getPrintMethod, and both getters lock on OrdersGrpc.class, so building one
    // descriptor briefly blocks the first build of the other.
    if ((getRegistrationMethod = OrdersGrpc.registrationMethod) == null) {
      synchronized (OrdersGrpc.class) {
        if ((getRegistrationMethod = OrdersGrpc.registrationMethod) == null) {
          MethodDescriptor.Builder builder = MethodDescriptor.newBuilder();
          builder.setType(MethodDescriptor.MethodType.UNARY);
          // Produces "kasscloud.pb.v1.Orders/Registration", which must match the server's method
          // name exactly.
          builder.setFullMethodName(MethodDescriptor.generateFullMethodName("kasscloud.pb.v1.Orders", "Registration"));
          builder.setSampledToLocalTracing(true);
          builder.setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(OrdersMessages.RegistrationRequest.getDefaultInstance()));
          builder.setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(OrdersMessages.RegisterResponse.getDefaultInstance()));
          builder.setSchemaDescriptor(new OrdersMethodDescriptorSupplier("Registration"));
          OrdersGrpc.registrationMethod = getRegistrationMethod = builder.build();
        }
      }
    }
    return getRegistrationMethod;
  }

  /**
   * Creates a new blocking-style stub that supports all types of calls on the service
   */
  public static OrdersBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    return new OrdersBlockingStub(channel);
  }

  /**
   * Holds no state of its own; the channel and call options live in AbstractStub, and each call
   * method reads them per call.
   */
  public static final class OrdersBlockingStub extends io.grpc.stub.AbstractStub<OrdersBlockingStub> {
    private OrdersBlockingStub(io.grpc.Channel channel) {
      super(channel);
    }

    private OrdersBlockingStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @Override
    protected OrdersBlockingStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new OrdersBlockingStub(channel, callOptions);
    }

    /**
     * <pre>
     *  Registration
     * </pre>
     */
    public OrdersMessages.RegisterResponse registration(OrdersMessages.RegistrationRequest request) {
      // Blocks until the server responds and reports failures as StatusRuntimeException, so it is
      // not meant for the main thread.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getRegistrationMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     *  Print
     * </pre>
     */
    public OrdersMessages.PrintResponse print(OrdersMessages.OrderRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getPrintMethod(), getCallOptions(), request);
    }
  }

  private static abstract class OrdersBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    OrdersBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      return OrdersMessages.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // A null from findServiceByName here would make getMethodDescriptor fail, so the service
      // name must match the proto file.
      return getFileDescriptor().findServiceByName("Orders");
    }
  }

  private static final class OrdersMethodDescriptorSupplier
      extends OrdersBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {

    private final String methodName;

    OrdersMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      // Each supplier instance carries one method name, "Print" or "Registration", given where the
      // descriptor is built.
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }
}
