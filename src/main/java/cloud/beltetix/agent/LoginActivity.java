/*
 * Logs a cashier in through the Cashiers gRPC service, using the login and password extras of the
 * starting intent, then finishes with a result. onCreate builds the ApiClient channel and the
 * request on the main thread and runs the blocking call on a new worker thread. On success it
 * copies the cashier and session fields into that same intent and returns it with RESULT_OK; every
 * failure returns RESULT_CANCELED with a toast. Toasts are posted back to the UI thread through
 * runOnUiThread.
 */
package cloud.beltetix.agent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import app.rpc.CashiersGrpc;
import app.rpc.CashiersMessages;
import cloud.beltetix.agent.api.ApiClient;
import io.grpc.StatusRuntimeException;
import io.grpc.ManagedChannel;

import java.util.concurrent.TimeUnit;

public class LoginActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(ResLayout.activity_login);
    setFinishOnTouchOutside(false);

    final Intent intent = getIntent();

    final ApiClient client;
    // If the client cannot be built, the activity ends at once and shows the exception's message.
    try {
      client = new ApiClient(this);
    } catch (Exception e) {
      setResult(RESULT_CANCELED, intent);
      showToast(e.getMessage());
      finish();
      return;
    }

    final ManagedChannel channel = client.getChannel();
    final CashiersGrpc.CashiersBlockingStub stub = CashiersGrpc.newBlockingStub(channel);

    final CashiersMessages.LoginRequest request = CashiersMessages.LoginRequest.newBuilder()
        .setLogin(intent.getStringExtra("login"))
        .setPassword(intent.getStringExtra("password"))
        .build();

    // The login call blocks, so it runs on a separate thread rather than the main thread.
    new Thread(new Runnable() {
      @Override public void run() {
        CashiersMessages.LoginResponse response;
        try {
          response = stub.login(request);
        } catch (StatusRuntimeException e) {
          String message;
          // Maps gRPC status codes to messages: UNAVAILABLE gets the unreachable text, INTERNAL is
          // reported as invalid credentials, and any other code gets the generic login error.
          switch (e.getStatus().getCode().name()) {
            case "UNAVAILABLE":
              message = getString(ResourceIds.login_error_unavailable);
              break;
            case "INTERNAL":
              message = getString(ResourceIds.login_error_invalid_credentials);
              break;
            default:
              message = getString(ResourceIds.login_error);
          }
          setResult(RESULT_CANCELED, intent);
          showToast(message);
          finish();
          return;
        } catch (Exception e) {
          e.printStackTrace();
          setResult(RESULT_CANCELED, intent);
          showToast(ResourceIds.login_error);
          finish();
          return;
        } finally {
          try {
            // Runs on every exit path, including the early returns, so the channel is already shut
            // down when the response fields are read below. It waits at most one second and
            // restores the interrupt flag if interrupted.
            channel.shutdown().awaitTermination(1, TimeUnit.SECONDS);
          } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
          }
        }

        intent.putExtra("name", response.getCashier().getName());
        intent.putExtra("default_place", response.getCashier().getPlace());
        intent.putExtra("cashier_inn", response.getCashier().getInn());
        intent.putExtra("cashier_item_group_id", response.getCashier().getItemGroupId());
        intent.putExtra("session", response.getSession());
        intent.putExtra("cashier_id", response.getCashier().getId());

        showToast(ResourceIds.registration_successful);
        // The result is the incoming intent, so it still carries the login and password extras
        // alongside the new fields.
        setResult(RESULT_OK, intent);
        finish();
      }
    }).start();
  }

  private void showToast(final int message) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
      }
    });
  }

  private void showToast(final String message) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
      }
    });
  }
}
