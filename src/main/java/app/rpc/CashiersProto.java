package app.rpc;

public final class CashiersProto {
  private static final d.a.d.r.b_2
    internal_static_kkt_rpc_pb_v1_LoginRequest_descriptor;
  private static final d.a.d.r.b_2
    internal_static_kkt_rpc_pb_v1_LoginResponse_descriptor;

  public static d.a.d.r.h_2
      getDescriptor() {
    return descriptor;
  }
  private static  d.a.d.r.h_2
      descriptor;
  static {
    String[] descriptorData = {
      ""
    };
    d.a.d.r.h_2.a_2 assigner =
        new d.a.d.r.h_2.a_2() {
          @Override
          public d.a.d.b0 assignDescriptors(
              d.a.d.r.h_2 root) {
            descriptor = root;
            return null;
          }
        };
    d.a.d.r.h_2
      .a(descriptorData,
        new d.a.d.r.h_2[] {
          d.a.d.m0.a(),
        }, assigner);
    internal_static_kkt_rpc_pb_v1_LoginRequest_descriptor =
      getDescriptor().o().get(0);
    new d.a.d.l0.g_2(
        internal_static_kkt_rpc_pb_v1_LoginRequest_descriptor,
        new String[] { });
    internal_static_kkt_rpc_pb_v1_LoginResponse_descriptor =
      getDescriptor().o().get(1);
    new d.a.d.l0.g_2(
        internal_static_kkt_rpc_pb_v1_LoginResponse_descriptor,
        new String[] { "" });
    d.a.d.b0 registry =
        d.a.d.b0.d();
    registry.a(d.a.d.m0.K);
    registry.a(d.a.d.m0.L);
    registry.a(d.a.d.m0.C);
    registry.a(d.a.d.m0.t);
    registry.a(d.a.d.m0.w);
    registry.a(d.a.d.m0.u);
    d.a.d.r.h_2
      .a(descriptor, registry);
    d.a.d.m0.a();
  }
}
