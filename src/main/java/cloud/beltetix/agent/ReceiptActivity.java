/*
 * Registers a receipt with a remote orders service, can take a card payment first, and prints
 * receipts or a test page. onCreate loads settings and reads the request from intent extras, or
 * from saved state after recreation. It then creates the payment client and either sets up printer
 * with callbacks or goes straight to the confirmation step, after which dispatchAction runs the
 * chosen action on a background thread. Card payments go through an external provider whose result
 * returns in onActivityResult, which runs registerReceipt again without the card step. Results
 * reach the caller through the launching intent, filled with code, message, action and transaction
 * id before setResult and finish.
 */
package cloud.beltetix.agent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import app.prefs.PreferenceDefaults;
import app.prefs.SettingsClassResolver;
import app.rpc.OrdersGrpc;
import app.rpc.OrdersMessages.Order;
import app.rpc.OrdersMessages.OrderRequest;
import app.rpc.OrdersMessages.Payment;
import app.rpc.OrdersMessages.Receipt;
import app.rpc.OrdersMessages.RegisterResponse;
import app.rpc.OrdersMessages.RegistrationRequest;

import cloud.beltetix.agent.api.ApiClient;
import cloud.beltetix.agent.api.AuthException;
import cloud.beltetix.agent.api.DemoPaymentClient;
import cloud.beltetix.agent.encoding.ByteEncoder;
import cloud.beltetix.agent.payment.ProviderFactory;
import cloud.beltetix.agent.payment.ProviderFactory.PaymentProvider;
import cloud.beltetix.agent.tax.CashierId;

import com.crashlytics.android.Crashlytics;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.util.JsonFormat;

import com.google.protobuf.Int32Value;

import d.b.a.a_2;

import io.grpc.StatusRuntimeException;

import net.minidev.json.JSONObject;
import net.minidev.json.parser.JSONParser;
import net.minidev.json.parser.ParseException;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class ReceiptActivity extends Activity {

    /**
     * Order id sent to the server; when an Order message is given, its own id replaces whatever
     * came in the extras.
     */
    public String requestId;
    /**
     * Receipt as parsed JSON, used only when no Order message was supplied; registerReceipt
     * removes the operator keys from it and may add cashierName.
     */
    public JSONObject receiptData;
    public boolean mandatory;
    public int timeout;
    public String action;
    public a_2 printer;
    public Boolean demoMode = false;
    public boolean autoPrinting = false;
    /**
     * Stays null when the tax_system setting is -1; otherwise applied only to receipts whose JSON
     * has no taxSystem key.
     */
    public Integer taxSystem = null;
    public Boolean withCard = false;
    /**
     * Set only from a non-empty group id; when set, it overrides the Order's own group id on every
     * registration attempt.
     */
    public String groupId = null;
    /**
     * Filled after a successful card purchase and copied into the result intent under
     * transactionIdKey, so the caller learns of the payment even if registration later fails.
     */
    public String ecashTransactionId = null;
    public String transactionIdKey = null;
    public String apiKey = null;
    public String callingPackage = null;

    private Intent intent;
    private String printerDevice;
    private String printerModel;
    private String printerCharset;
    private String printerCodePage;
    private String cashierId;
    private PaymentProvider ecashProvider = null;
    private Order order = null;
    /**
     * Built on the first registerReceipt call and reused on the second call that follows a card
     * payment, so the receipt is not rebuilt from the already edited receiptData.
     */
    private RegistrationRequest.Builder registerBuilder = null;
    private ApiClient paymentClient;
    /**
     * Set just before the blocking register call and cleared on every exit path, so a second
     * registerReceipt call on this instance returns at once.
     */
    private Boolean registerInProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        setFinishOnTouchOutside(false);
        SharedPreferences defaultSettings;
        intent = getIntent();
        try {
            // Defaults must be written before loading, so that loadSettings finds every key; a
            // non-numeric tax_system makes Integer.valueOf throw, which lands in the catch as
            // error 106.
            PreferenceDefaults.applyDefaults(this, getString(R.string.PACKAGE), false);
            defaultSettings = PreferenceManager.getDefaultSharedPreferences(this);
            loadSettings(defaultSettings);
        } catch (Exception exc) {
            Crashlytics.setString("from", "configure");
            Crashlytics.logException(exc);
            finishWithError(106, "Configuration failed. Error: " + exc.getMessage());
            return;
        }
        if (savedInstanceState == null) {
            action = intent.getStringExtra("action");
            if (action == null) {
                action = "registration";
            }
            if (!readIntentExtras()) {
                return;
            }
        } else {
            if (!restoreState(savedInstanceState)) {
                return;
            }
        }
        // Comes after the extras or saved state are read, because the client choice depends on
        // demoMode and ApiClient takes apiKey and callingPackage.
        try {
            initPaymentClient(defaultSettings);
        } catch (Exception exc) {
            Crashlytics.setString("from", "initGrpcClient");
            Crashlytics.logException(exc);
            finishWithError(106, "Configuration failed. Error: " + exc.getMessage());
            return;
        }
        // The printer is set up when a test page is requested, or when a printer device is
        // configured and either auto printing is on or the action is print; in every other case
        // printer stays null.
        if (ObjectUtils.equal(action, "test_print") || !ObjectUtils.equal(printerDevice, "none") && (autoPrinting || ObjectUtils.equal(action, "print"))) {
            CallbackHandler callbacks = new CallbackHandler(getApplicationContext());
            callbacks.setSuccessCallback(new Runnable() {

                @Override
                public void run() {
                    if (isFinishing()) return;
                    // These two actions skip the confirmation dialog and run as soon as the
                    // success callback fires.
                    if (ObjectUtils.equal(action, "registration_without_confirm") || ObjectUtils.equal(action, "print")) {
                        dispatchAction();
                    } else {
                        showPrintDialog();
                    }
                }
            });
            callbacks.setErrorCallback(new Runnable() {

                @Override
                public void run() {
                    if (!isFinishing()) {
                        finishWithError(106, getString(R.string.printer_is_not_available));
                    }
                }
            });
            printer = new a_2(this, callbacks);
            // Each failed check ends the request with -32000 before the printer is used.
            if (!printer.b()) {
                finishWithError(-32000, getString(R.string.bluetooth_is_not_available));
                return;
            }
            if (!printer.c()) {
                finishWithError(-32000, getString(R.string.bluetooth_is_not_available));
                return;
            }
            printer.d();
            printer.a(printer.a(printerDevice));
        } else {
            // Without a printer, registration_without_confirm runs at once; every other action
            // shows the dialog, whose message then uses the no-print text.
            if (ObjectUtils.equal(action, "registration_without_confirm")) {
                dispatchAction();
            } else {
                showPrintDialog();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // printer and paymentClient are only assigned when onCreate got that far, so either may
        // still be null here.
        if (printer != null) {
            printer.e();
        }
        if (paymentClient != null) {
            paymentClient.shutdown();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle saveState) {
        saveState.putString("action", action);
        saveState.putString("requestId", requestId);
        // The order travels as protobuf bytes; receiptJson is written only when receiptData
        // exists, and it reflects any keys registerReceipt has already removed.
        if (order != null) {
            saveState.putByteArray("order", order.toByteArray());
        }
        if (receiptData != null) {
            saveState.putString("receiptJson", receiptData.toJSONString());
        }
        saveState.putBoolean("isDemoMode", demoMode);
        saveState.putBoolean("withCard", withCard);
        saveState.putInt("timeout", timeout);
        saveState.putBoolean("mandatory", mandatory);
        saveState.putString("groupId", groupId);
        saveState.putString("ecashTransactionId", ecashTransactionId);
        saveState.putString("transactionIdKey", transactionIdKey);
        saveState.putString("apiKey", apiKey);
        saveState.putString("callingPackage", callingPackage);
        saveState.putBoolean("registerInProgress", registerInProgress);
    }

    /**
     * Mirrors readIntentExtras for a recreated activity and returns false after it has already
     * ended the activity with an error. registerBuilder is not restored, so a later registration
     * rebuilds the request from order or receiptData.
     */
    private boolean restoreState(Bundle savedState) {
        if (savedState.containsKey("action")) {
            action = savedState.getString("action");
        }
        if (savedState.containsKey("requestId")) {
            requestId = savedState.getString("requestId");
        }
        // A stored Order wins over receipt JSON, matching readIntentExtras.
        if (savedState.containsKey("order")) {
            byte[] orderBytes = savedState.getByteArray("order");
            try {
                order = Order.parseFrom(orderBytes);
                requestId = order.getOrderId();
            } catch (InvalidProtocolBufferException ipbExc) {
                finishWithDataError();
                return false;
            }
        }
        if (order == null && savedState.containsKey("receiptJson")) {
            if (!parseReceiptJson(savedState.getString("receiptJson"), "restoreState")) {
                return false;
            }
        }
        if (savedState.containsKey("isDemoMode")) {
            demoMode = savedState.getBoolean("isDemoMode");
        }
        if (savedState.containsKey("withCard")) {
            withCard = savedState.getBoolean("withCard");
            // The provider object is not saved, so it is created again from the settings whenever
            // the card flag is restored.
            if (!initEcashProvider()) {
                return false;
            }
        }
        if (savedState.containsKey("timeout")) {
            timeout = savedState.getInt("timeout");
        }
        if (savedState.containsKey("mandatory")) {
            mandatory = savedState.getBoolean("mandatory");
        }
        if (savedState.containsKey("groupId")) {
            String groupId = savedState.getString("groupId");
            if (groupId != null && !groupId.isEmpty()) {
                this.groupId = groupId;
            }
        }
        if (savedState.containsKey("ecashTransactionId")) {
            ecashTransactionId = savedState.getString("ecashTransactionId");
        }
        if (savedState.containsKey("transactionIdKey")) {
            transactionIdKey = savedState.getString("transactionIdKey");
            // The transaction id is put back into the intent so the result of the new instance
            // still carries it.
            if (transactionIdKey != null) {
                intent.putExtra(transactionIdKey, ecashTransactionId);
            }
        }
        if (savedState.containsKey("apiKey")) {
            apiKey = savedState.getString("apiKey");
        }
        if (savedState.containsKey("callingPackage")) {
            callingPackage = savedState.getString("callingPackage");
        }
        if (savedState.containsKey("registerInProgress")) {
            // A call still in flight answers the destroyed instance, so this one must be free to register.
            registerInProgress = false;
        }
        return true;
    }

    /**
     * For a registration the total is the sum of all payment parts in minor units, divided by 100
     * and formatted as the default locale's currency. For example, JSON payment {cash: 1500,
     * ecash: 500} gives 2000, shown as 20.00 in that currency.
     */
    private String buildConfirmationMessage() {
        if (ObjectUtils.equal(action, "test_print")) {
            return getString(R.string.print_test_page_confirmation);
        } else if (ObjectUtils.equal(action, "print")) {
            return getString(R.string.print_receipt_copy_confirmation);
        } else {
            int total;
            NumberFormat numberCurrencyFormatter = NumberFormat.getCurrencyInstance();
            Currency currency = Currency.getInstance(Locale.getDefault());
            numberCurrencyFormatter.setCurrency(currency);
            if (order == null) {
                JSONObject payment = (JSONObject) receiptData.get("payment");
                total = 0;
                // Every value under payment must be an Integer; anything else throws, and
                // showPrintDialog turns that into a data error.
                for (String key : payment.keySet()) {
                    total += (Integer) payment.get(key);
                }
            } else {
                Payment payment = order.getReceipt().getPayment();
                total = payment.getEcash() + payment.getCash() + payment.getPrepayment() +
                        payment.getConsideration() + payment.getCredit();
            }
            String totalString = numberCurrencyFormatter.format((float) total / 100);
            return getString(printer == null ? R.string.print_confirmation_message_no_print :
                    R.string.print_confirmation_message, totalString);
        }
    }

    private void showPrintDialog() {
        String message;
        try {
            // Any exception while building the text, such as missing payment data, ends the
            // request with -32602.
            message = buildConfirmationMessage();
        } catch (Exception exc) {
            finishWithDataError();
            return;
        }
        String demoTitleNote = "";
        if (demoMode) {
            demoTitleNote = getString(R.string.demo_mode_title_note);
            message = getString(R.string.demo_mode_note) + message;
        }
        String payWith = withCard ? getString(R.string.dialog_title_ecash_payment) :
                getString(R.string.dialog_title_cash_payment);
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        new AlertDialog.Builder(this).setTitle(demoTitleNote + payWith).setMessage(message)
                .setPositiveButton(R.string.btn_print, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                        dispatchAction();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                finishWithError(106,
                        getString(R.string.print_canceled));
            }
        }).show();
    }

    /**
     * Checks the printer state on the calling thread, then runs the action on a new thread because
     * printing and registration make blocking network calls.
     */
    private void dispatchAction() {
        // 3 is the printer's connected state
        if (printer != null && printer.a() != 3) {
            finishWithError(-32000, getString(R.string.printer_is_not_available));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                switch (action) {
                    case "test_print":
                        printTestPage();
                        finish();
                        return;
                    case "print":
                        printOrder();
                        finish();
                        return;
                    // Any unrecognised action is treated as a registration; registerReceipt or the
                    // purchase result ends the activity itself.
                    case "registration":
                    default:
                        registerReceipt();
                }
            }
        }).start();
    }

    /**
     * Returns false after ending the activity when a card payment is wanted but the provider
     * setting does not map to a provider; the default -1 is used when nothing is stored. A
     * non-numeric setting makes parseInt throw.
     */
    public Boolean initEcashProvider() {
        if (withCard) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            String providerId = settings.getString("ecash_provider", "-1");
            ecashProvider = ProviderFactory.createProvider(Integer.parseInt(providerId));
            if (ecashProvider == null) {
                String method = "ecashProvider";
                Crashlytics.setString("from", method);
                Crashlytics.logException(new Throwable("from " + method));
                finishWithError(106, getString(R.string.error_invalid_card_provider));
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false after it has already ended the activity with -32602. A test print needs no
     * data, and a print needs only a request id because printOrder fetches the receipt from the
     * server.
     */
    protected boolean readIntentExtras() {
        if (ObjectUtils.equal(action, "test_print")) return true;
        apiKey = intent.getStringExtra("apiKey");
        requestId = intent.getStringExtra("requestId");
        if (requestId == null) {
            requestId = intent.getStringExtra("orderId");
        }
        callingPackage = getCallingPackage();
        if (requestId != null && ObjectUtils.equal(action, "print")) {
            return true;
        }
        // A serialized Order takes precedence over the receipt JSON; without one, both a request
        // id and parseable JSON are required.
        byte[] orderBytes = intent.getByteArrayExtra("order");
        if (orderBytes == null) {
            if (requestId == null) {
                finishWithDataError();
                return false;
            }
            if (!parseReceiptJson(intent.getStringExtra("receipt"), "prepare")) return false;
        } else {
            try {
                order = Order.parseFrom(orderBytes);
                requestId = order.getOrderId();
            } catch (InvalidProtocolBufferException ipbExc) {
                finishWithDataError();
                return false;
            }
        }
        demoMode = intent.getBooleanExtra("is_demo_mode", false);
        withCard = intent.getBooleanExtra("withCard", false);
        if (!initEcashProvider()) return false;
        // timeout stays at its field default of 0 unless the extra is present, while mandatory
        // defaults to true.
        if (intent.hasExtra("timeout")) {
            timeout = intent.getIntExtra("timeout", 0);
        }
        mandatory = intent.getBooleanExtra("mandatory", true);
        if (intent.hasExtra("group_id")) {
            String groupId = intent.getStringExtra("group_id");
            if (groupId != null && !groupId.isEmpty()) {
                this.groupId = groupId;
            }
        }
        return true;
    }

    /**
     * When printerCodePage parses as a byte, a code-page command is put first and after every
     * occurrence of the second sequence; the default "none", or a value outside -128..127, throws
     * NumberFormatException and the text is sent unchanged. With the charset setting at its
     * default, ByteEncoder does the encoding; an unknown charset name falls back to the platform
     * default charset.
     */
    private byte[] encodeText(String text) {
        try {
            byte printByte = Byte.parseByte(printerCodePage);
            String codePageCommand = new String(new byte[]{0x1b, 0x74, printByte});
            String initCommand = new String(new byte[]{0x1b, 0x40});
            text = codePageCommand + text.replace(initCommand, initCommand + codePageCommand);
        } catch (NumberFormatException nfExc) {
            // Don't set code page
        }
        switch (printerCharset) {
            case "":
                return ByteEncoder.encode(text);
            default:
                try {
                    return text.getBytes(printerCharset);
                } catch (UnsupportedEncodingException uecExc) {
                    return text.getBytes();
                }
        }
    }

    private void printReceiptBody(String content) {
        // In demo mode the server's response is split and printed by printQrReceipt instead.
        if (demoMode) {
            printQrReceipt(content);
            return;
        }
        printer.a(encodeText(content));
        printer.a(new byte[]{});
    }

    private void printTestPage() {
        if (printer == null) return;
        printer.a(new byte[]{0x1b, 0x40});
        printer.a(new byte[]{});
        printer.a(encodeText("Тест печати QR-кода..."));
        printer.a(new byte[]{});
        if (printerModel.contains("")) {
            printer.a(new byte[]{});
        } else {
            printer.a(new byte[]{});
        }
        printer.a(new byte[]{});
        printer.a(new byte[]{});
        printer.a(new byte[]{});
        printer.a(new byte[]{});
    }

    /**
     * Fetches the formatted receipt for requestId, with printerModel as the format, and prints it;
     * without a printer it does nothing. A failure shows a toast, and only a plain print action is
     * marked canceled, so a registration that already succeeded keeps its RESULT_OK.
     */
    private void printOrder() {
        if (printer != null) {
            try {
                OrdersGrpc.OrdersBlockingStub stub = paymentClient.addAuthHeaders(OrdersGrpc.newBlockingStub(paymentClient.getChannel()));
                OrderRequest request = OrderRequest.newBuilder().setOrderId(requestId).
                        setFormat(printerModel).build();
                String response = paymentClient.print(this, stub, request).getData();
                printReceiptBody(response);
                intent.putExtra("action", action);
                setResult(RESULT_OK, intent);
            } catch (Exception exc) {
                showError(-32000, getString(R.string.print_receipt_unavailable));
                if (ObjectUtils.equal(action, "print")) setResult(RESULT_CANCELED, intent);
            }
        }
    }

    private void printQrReceipt(String content) {
        String printContent = content.substring(0, content.indexOf("") - 1);
        String qrContent = content.substring(content.indexOf("") + 2);
        // The QR length plus 3 goes out as low byte then high byte; for example, 297 characters
        // give 300, sent as 44 and 1.
        int qrDataSize = qrContent.length() + 3;
        printer.a(encodeText(printContent));
        printer.a(new byte[]{});
        printer.a(new byte[]{});
        printer.a(new byte[]{});
        if (printerModel.contains("")) {
            byte[] command = new byte[] {
                    0x1d, 0x5a, 2,
                    0x1b, 0x5a, 0, 2,
                    4, (byte) (qrDataSize % 256), (byte) (qrDataSize / 256)
            };
            printer.a(command);
            printer.a(encodeText(qrContent));
        } else {
            printer.a(new byte[]{});
            printer.a(encodeText(qrContent));
            printer.a(new byte[]{});
        }
        printer.a(new byte[]{});
        printer.a(new byte[]{});
        printer.a(new byte[]{});
        printer.a(new byte[]{});
    }

    /**
     * Demo mode uses DemoPaymentClient; otherwise ApiClient gets the stored session, which is
     * empty when no session was saved.
     */
    private void initPaymentClient(SharedPreferences settings) throws Exception {
        if (demoMode) {
            paymentClient = new DemoPaymentClient(this);
        } else {
            paymentClient = new ApiClient(this, settings.getString("session", ""), this.apiKey, this.callingPackage);
        }
    }

    /**
     * A parse failure, a result that is not a JSON object, which fails the cast, or a null result
     * all end the activity with -32602 and return false.
     */
    private Boolean parseReceiptJson(String receiptJson, String method) {
        try {
            JSONParser parser = new JSONParser(-1);
            receiptData = (JSONObject) parser.parse(receiptJson);
        } catch (ParseException parseExc) {
            finishWithDataError();
            return false;
        } catch (Exception exc) {
            finishWithDataError();
            return false;
        }
        if (receiptData == null) {
            finishWithDataError();
            return false;
        }
        return true;
    }

    public void finishWithDataError() {
        finishWithError(-32602, getString(R.string.receipt_data_error));
    }

    /**
     * Used from both the UI thread and background threads; it records code, message and action in
     * the result intent, clears the registration guard, and finishes.
     */
    public void finishWithError(int code, String message) {
        showError(code, message);
        intent.putExtra("action", action);
        setResult(RESULT_CANCELED, intent);
        registerInProgress = false;
        finish();
    }

    /**
     * Clears the stored session and registration so the next start has to authenticate again,
     * returns RESULT_CANCELED with the given code, and offers a settings screen. If the settings
     * class cannot be resolved, SettingsActivity is used instead.
     */
    private void showAuthorizationError(int code) {
        final String message = getString(R.string.error_authorization_desc);
        intent.putExtra("code", code);
        intent.putExtra("message", message);
        intent.putExtra("action", action);
        // A card payment that already went through is reported even though registration failed.
        if (ecashProvider != null && ecashTransactionId != null) {
            intent.putExtra(ecashProvider.getTransactionIdKey(), ecashTransactionId);
        }
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor prefEditor = settings.edit();
        prefEditor.putString("session", null);
        prefEditor.putString("registration", null);
        prefEditor.apply();
        setResult(RESULT_CANCELED, intent);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isFinishing()) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(ReceiptActivity.this);
                        builder.setCancelable(false).setTitle(getString(R.string.error_authorization))
                                .setMessage(message).setPositiveButton(getString(R.string.error_authorization_go_settings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    Intent intent = new Intent(ReceiptActivity.this, SettingsClassResolver.loadSettingsClass(ReceiptActivity.this));
                                    startActivity(intent);
                                } catch (ClassNotFoundException e) {
                                    startActivity(new Intent(ReceiptActivity.this, SettingsActivity.class));
                                }
                                finish();
                            }
                        }).setNegativeButton(getString(R.string.error_authorization_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
                        builder.show();
                    }
                } catch (WindowManager.BadTokenException e) {
                    // Don't show alert if not in foreground
                }
            }

        });
    }

    /**
     * The toast is posted to the UI thread because callers may run on the worker thread; code and
     * message go into the result intent right away.
     */
    private void showError(final int code, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
        intent.putExtra("code", code);
        intent.putExtra("message", message);
    }

    /**
     * Stores the server's registration info as JSON text and marks the result successful; finish
     * is left to the caller.
     */
    protected void setRegistrationInfo(String registrationInfo) {
        intent.putExtra("registrationInfo", registrationInfo);
        setResult(RESULT_OK, intent);
    }

    private void loadSettings(SharedPreferences settings) {
        autoPrinting = settings.getBoolean("auto_printing", true);
        printerDevice = settings.getString("printer_device", "none");
        printerModel = settings.getString("printer_model", "");
        printerCharset = settings.getString("printer_charset", "");
        printerCodePage = settings.getString("printer_code_page", "none");
        cashierId = settings.getString("cashier_id", "unidentified");
        Crashlytics.setUserIdentifier(cashierId);
        String tax_system_setting = settings.getString("tax_system", "-1");
        Integer tax_system = null;
        // The stored "-1" means no tax system and becomes null; for example, "2" gives 2.
        if (tax_system_setting != null) {
            tax_system = Integer.valueOf(tax_system_setting);
            if (tax_system == -1) {
                tax_system = null;
            }
        }
        taxSystem = tax_system;
    }

    /**
     * Registers directly with the server, or first starts a card purchase when withCard is set.
     * After a successful purchase, onActivityResult clears withCard and calls this method again,
     * which reuses registerBuilder and goes down the server branch.
     */
    private void registerReceipt() {
        if (registerInProgress) return;
        try {
            if (registerBuilder == null) {
                registerBuilder = RegistrationRequest.newBuilder().setTimeout(timeout).setMandatory(mandatory);
                if (order == null) {
                    Receipt.Builder receiptBuilder = Receipt.newBuilder();
                    JsonFormat.Parser jsonParser = JsonFormat.parser();
                    String operatorTitle = "";
                    String operatorName = "";
                    if (receiptData.containsKey("operatorTitle")) {
                        operatorTitle = (String) receiptData.get("operatorTitle");
                        // JsonFormat's default parser throws on unknown fields, so the operator
                        // keys are taken out before the merge and kept only as cashierName.
                        receiptData.remove("operatorTitle");
                    }
                    if (receiptData.containsKey("operatorName")) {
                        operatorName = (String) receiptData.get("operatorName");
                        receiptData.remove("operatorName");
                    }
                    if (!receiptData.containsKey("cashierName") &&
                            !(operatorTitle.equals("") && operatorName.equals(""))) {
                        // An explicit cashierName in the JSON wins; otherwise title and name are
                        // joined with a space, so title A and name B give "A B", and a name alone
                        // gives a leading space.
                        receiptData.put("cashierName", operatorTitle + " " + operatorName);
                    }
                    jsonParser.merge(receiptData.toJSONString(), receiptBuilder);
                    if (!receiptData.containsKey("taxSystem") && taxSystem != null) {
                        receiptBuilder.setTaxSystem(Int32Value.of(taxSystem));
                    }
                    registerBuilder.setOrderId(requestId).setNumber(new CashierId(cashierId).getNumber()).setReceipt(receiptBuilder.build());
                } else {
                    registerBuilder.setOrderId(order.getOrderId()).setNumber(new CashierId(cashierId).getNumber()).
                            setGroupId(order.getGroupId()).setReceipt(order.getReceipt());
                }
            }
            if (groupId != null) {
                registerBuilder.setGroupId(groupId);
            }
            if (withCard) {
                String email = "";
                String phone = registerBuilder.getReceipt().getCustomerContact();
                // The single customer contact is treated as an email when it contains @, and as a
                // phone otherwise.
                if (phone.contains("@")) {
                    email = phone;
                    phone = "";
                }
                // The ecash amount is in minor units, so 12345 is passed as 123.45.
                ecashProvider.startPurchase(this, (double) registerBuilder.getReceipt().getPayment().getEcash() / 100, email, phone, cashierId);
            } else {
                OrdersGrpc.OrdersBlockingStub stub = paymentClient.addAuthHeaders(OrdersGrpc.newBlockingStub(paymentClient.getChannel()));
                registerInProgress = true;
                RegisterResponse response = paymentClient.register(stub, registerBuilder.build());
                // A failed status from the server ends the request with -32000 and the status in
                // the message, and nothing is printed.
                if ("failed".equals(response.getStatus())) {
                    String responseStatus = response.getStatus();
                    Crashlytics.setString("Status", responseStatus);
                    Crashlytics.logException(new Throwable("from registerReceipt"));
                    finishWithError(-32000, "Response status: " + responseStatus);
                    return;
                }
                setRegistrationInfo(JsonFormat.printer().print(response.getRegistrationInfo()));
                // Printing after registration is skipped when printer is null; a print failure
                // does not undo the successful result.
                printOrder();
                registerInProgress = false;
                finish();
            }
        } catch (InvalidProtocolBufferException tExc) {
            String error = tExc.getMessage();
            Crashlytics.setString("from", "registerReceipt");
            Crashlytics.logException(tExc);
            finishWithError(-32000, error);
        } catch (StatusRuntimeException rpcExc) {
            String error;
            // UNAUTHENTICATED drops the cached token and shows the authorization dialog with the
            // gRPC code value instead of finishing with an error; UNAVAILABLE gets a localized
            // message.
            switch (rpcExc.getStatus().getCode().name()) {
                case "UNAUTHENTICATED":
                    paymentClient.clearToken();
                    registerInProgress = false;
                    showAuthorizationError(rpcExc.getStatus().getCode().value());
                    return;
                case "UNAVAILABLE":
                    error = getString(R.string.error_registration_unavailable);
                    intent.putExtra("message", error);
                    break;
                default:
                    error = "Registration Error: " + rpcExc.getMessage();
                    break;
            }
            Crashlytics.setString("from", "registerReceipt");
            Crashlytics.logException(rpcExc);
            finishWithError(-32000, error);
        } catch (AuthException exc) {
            registerInProgress = false;
            showAuthorizationError(HttpURLConnection.HTTP_UNAUTHORIZED);
        } catch (Exception exc) {
            String error = "Registration Error: " + exc.getMessage();
            Crashlytics.setString("from", "registerReceipt");
            Crashlytics.logException(exc);
            finishWithError(-32000, error);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String message;
        String method;
        // Only results of the provider's purchase request are handled here; other request codes
        // are ignored.
        if (requestCode == ProviderFactory.purchaseRequestCode) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(getApplicationContext(), getString(R.string.ecash_status_payment_success), Toast.LENGTH_LONG).show();
                // Clearing withCard stops the next registerReceipt call from starting another
                // purchase.
                withCard = false;
                ecashTransactionId = ecashProvider.getTransactionId(data);
                transactionIdKey = ecashProvider.getTransactionIdKey();
                intent.putExtra(transactionIdKey, ecashTransactionId);
                // Registration blocks on the network, so it runs on a new thread rather than the
                // UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        registerReceipt();
                    }
                }).start();
            } else {
                message = ecashProvider.getErrorMessage(data);
                // Falls back to a generic purchase error when the provider gives no message.
                if (message == null) {
                    message = getString(R.string.purchase_error);
                }
                method = "onActivityResult";
                Crashlytics.setString("message", message);
                Crashlytics.setString("from", method);
                Crashlytics.logException(new Throwable("from " + method));
                finishWithError(106, message);
            }
        }
    }

}
