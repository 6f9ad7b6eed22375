/*
 * Opens a gRPC channel to the host stored under the "rpc_url" preference, or a default host, once
 * the Play Services security provider is installed, and adds bearer-token and optional app headers
 * to stubs. The four-argument constructor runs the one-argument one first and then stores the
 * credentials. addAuthHeaders refuses a null or empty token, so after clearToken every later call
 * to it throws AuthException. register and print only forward to the blocking stub they are given.
 * shutdown closes the shared channel.
 */
package cloud.beltetix.agent.api;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

import app.rpc.OrdersGrpc;
import app.rpc.OrdersMessages;

import cloud.beltetix.agent.ConnectionConstants;
import cloud.beltetix.agent.ResourceIds;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.Metadata;
import io.grpc.stub.AbstractStub;
import io.grpc.stub.MetadataUtils;

public class ApiClient {
  private ManagedChannel channel;
  private String token;
  private String appKey;
  private String appName;

  /**
   * Every failure of the provider install, unchecked ones included, becomes a plain Exception with
   * the same localized message, so no channel is built.
   */
  public ApiClient(Context context) throws Exception {
    try {
      ProviderInstaller.installIfNeeded(context);
    } catch (GooglePlayServicesRepairableException e) {
      // Only the repairable case passes its status code to GoogleApiAvailability before rethrowing.
      GoogleApiAvailability.getInstance().showErrorNotification(context, e.getConnectionStatusCode());
      throw new Exception(context.getString(ResourceIds.error_security_provider_installer));
    } catch (GooglePlayServicesNotAvailableException e) {
      throw new Exception(context.getString(ResourceIds.error_security_provider_installer));
    } catch (Exception e) {
      throw new Exception(context.getString(ResourceIds.error_security_provider_installer));
    }
    final String version = "1.9.38";
    // Gives a string shaped like "<package>/1.9.38;<maker>/<model>;Android/30;".
    String agent = context.getPackageName() + "/" + version
        + ";" + Build.MANUFACTURER + "/" + Build.MODEL
        + ";" + "Android/" + Build.VERSION.SDK_INT + ";";

    ManagedChannelBuilder<?> builder = ManagedChannelBuilder.forAddress(getHost(context), ConnectionConstants.DEFAULT_PORT);
    builder.userAgent(agent);
    builder.usePlaintext();
    channel = builder.build();
  }

  /**
   * Precondition: a non-empty token. The headers go on the stub that is returned, so callers must
   * use that stub and not the one they passed in.
   */
  public <T extends AbstractStub<T>> T addAuthHeaders(T stub) throws AuthException {
    if (token == null || token.isEmpty()) {
      throw new AuthException();
    }
    Metadata headers = new Metadata();
    // A token "abc" is sent as the value "bearer abc".
    headers.put(Metadata.Key.of("authorization",Metadata.ASCII_STRING_MARSHALLER), "bearer "+ token);
    if (appName != null)
      headers.put(Metadata.Key.of("x-app-name",Metadata.ASCII_STRING_MARSHALLER), appName);
    if (appKey != null)
      headers.put(Metadata.Key.of("x-app-key",Metadata.ASCII_STRING_MARSHALLER), appKey);
    return MetadataUtils.attachHeaders(stub, headers);
  }

  public ManagedChannel getChannel() {
    return channel;
  }

  public void clearToken() {
    this.token = null;
  }

  public void shutdown() {
    channel.shutdown();
  }

  public OrdersMessages.RegisterResponse register(OrdersGrpc.OrdersBlockingStub stub, OrdersMessages.RegistrationRequest request) {
    return stub.registration(request);
  }

  public OrdersMessages.PrintResponse print(Context context, OrdersGrpc.OrdersBlockingStub stub, OrdersMessages.OrderRequest request) {
    return stub.print(request);
  }

  /**
   * this(context) runs first, so if the provider install fails no credentials are stored.
   */
  public ApiClient(Context context, String token, String appKey, String appName) throws Exception {
    this(context);
    this.token = token;
    this.appKey = appKey;
    this.appName = appName;
  }

  private static String getHost(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString("rpc_url", "api.backend.example");
  }
}
