package cloud.beltetix.agent.api;

import android.content.Context;
import android.os.Build;

import app.rpc.OrdersGrpc;
import app.rpc.OrdersMessages;

import cloud.beltetix.agent.ConnectionConstants;
import cloud.beltetix.agent.ResourceIds;

import com.google.android.gms.common.e_2;
import com.google.android.gms.common.g_2;
import com.google.android.gms.common.h_2;

import e.b.p0;
import e.b.q0;
import e.b.s0;

public class ApiClient {
  private e.b.p0 channel;
  private String token;
  private String appKey;
  private String appName;

  public ApiClient(Context context) throws Exception {
    // Any failure here becomes a plain Exception with the error_security_provider_installer text,
    // so the channel is never built.
    try {
      d.a.a.a.d.a_2.a(context);
    } catch (h_2 e) {
      // Only the h_2 case passes e.a() to e_2 before rethrowing.
      e_2.a().c(context, e.a());
      throw new Exception(context.getString(ResourceIds.error_security_provider_installer));
    } catch (g_2 e) {
      throw new Exception(context.getString(ResourceIds.error_security_provider_installer));
    } catch (Exception e) {
      throw new Exception(context.getString(ResourceIds.error_security_provider_installer));
    }
    final String version = "1.9.38";
    // Example value: pkg/1.9.38;maker/model;Android/29; with a trailing semicolon.
    String agent = context.getPackageName() + "/" + version
        + ";" + Build.MANUFACTURER + "/" + Build.MODEL
        + ";" + "Android/" + Build.VERSION.SDK_INT + ";";

    q0<?> builder = q0.a(getHost(context), ConnectionConstants.DEFAULT_PORT.intValue());
    builder.a(agent);
    builder.b();
    channel = builder.a();
  }

  public <T extends e.b.n1.a_2<T>> T addAuthHeaders(T stub) throws AuthException {
    // Checked before any header is built; a null or empty token always fails.
    if (token == null || token.isEmpty()) {
      throw new AuthException();
    }
    s0 headers = new s0();
    headers.a(s0.g_2.a("authorization",s0.c), "bearer "+ token);
    // App name and key are sent only when non-null; an empty string is still sent.
    if (appName != null)
      headers.a(s0.g_2.a("x-app-name",s0.c), appName);
    if (appKey != null)
      headers.a(s0.g_2.a("x-app-key",s0.c), appKey);
    return e.b.n1.c_2.a(stub, headers);
  }

  public p0 getChannel() {
    return channel;
  }

  /**
   * Only the constructors set the token, so after this every addAuthHeaders call on this instance
   * throws.
   */
  public void clearToken() {
    this.token = null;
  }

  public void shutdown() {
    channel.c();
  }

  public OrdersMessages.RegisterResponse createBlockingStub(OrdersGrpc.OrdersBlockingStub stub, OrdersMessages.RegistrationRequest request) {
    return stub.registration(request);
  }

  public OrdersMessages.PrintResponse createAsyncStub(Context context, OrdersGrpc.OrdersBlockingStub stub, OrdersMessages.OrderRequest request) {
    return stub.print(request);
  }

  public ApiClient(Context context, String token, String appKey, String appName) throws Exception {
    this(context);
    this.token = token;
    this.appKey = appKey;
    this.appName = appName;
  }

  private static String getHost(Context context) {
    return "api.backend.example";
  }
}
