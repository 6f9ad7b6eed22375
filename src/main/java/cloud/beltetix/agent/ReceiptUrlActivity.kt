/*
 * Reads an order passed in the launching intent's URI and copies its fields into state inherited
 * from ReceiptActivity. readIntentExtras decodes the "order" query parameter from URL-safe Base64
 * into UTF-8 JSON, checks that the text fields are strings, and then goes through a chain of
 * required keys. It returns true only when the order is usable. Most failures end the activity
 * through finishWithError or finishWithDataError, and some are also reported to Crashlytics.
 * setRegistrationInfo only tells the user that registration succeeded.
 */
package cloud.beltetix.agent

import android.net.Uri
import android.util.Base64
import android.widget.Toast
import com.crashlytics.android.Crashlytics
import net.minidev.json.JSONObject
import net.minidev.json.parser.JSONParser
import java.nio.charset.Charset

class ReceiptUrlActivity : ReceiptActivity() {

    /**
     * The argument is ignored. The toast is posted through runOnUiThread, so this method can be
     * called from a background thread.
     */
    override fun setRegistrationInfo(registrationInfo: String?) {
        runOnUiThread {
            Toast.makeText(applicationContext, "Успешно зарегистрирован",
                Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Returns true only on the test_print path, the print path, or when a receipt order has been
     * fully read. Every false return except the null-URI case has already finished the activity
     * with an error.
     */
    override fun readIntentExtras(): Boolean {

        // With no URI data the method returns false without reporting any error.
        val uri: Uri? = intent.data

        if(uri != null) {

            // The order comes as URL-safe Base64-encoded JSON
            val base64encoded = uri.getQueryParameter("order")

            if(base64encoded != null) {

                val data: JSONObject

                try {
                    // Bad Base64 throws here and is reported like bad JSON.
                    val decodedBytes: ByteArray = Base64.decode(base64encoded, Base64.URL_SAFE or Base64.NO_WRAP)
                    val json = String(decodedBytes, Charset.forName("UTF-8"))

                    val parser = JSONParser(-1)

                    // A top-level JSON array or value fails this cast and goes to the same catch
                    // block as malformed input.
                    data = parser.parse(json) as JSONObject
                    // A text field of another type is bad order data, like bad JSON.
                    for (key in arrayOf("apiKey", "appId", "action", "requestId", "orderId", "group_id")) data[key] as String?
                } catch (e: Exception) {
                    Crashlytics.setString("from", "prepareUrl")
                    Crashlytics.logException(e)

                    finishWithError(-32602,"Ошибка данных заказа")

                    return false
                }

                // apiKey and appId must both be present as keys. Each missing key is logged to
                // Crashlytics under its own "from" tag before the activity finishes.
                if(data.containsKey("apiKey")) {

                    apiKey = data["apiKey"] as String?

                    if(data.containsKey("appId")) {

                        callingPackage = data["appId"] as String?

                        action = data["action"] as String?

                        if(action.isNullOrEmpty()) {
                            // When the action is missing or empty it defaults to "registration".
                            // For example, {"apiKey":"k","appId":"a"} becomes a registration that
                            // still needs a requestId and a receipt.
                            action = "registration"
                        }

                        // test_print returns before requestId is read, so it needs neither a
                        // requestId nor a receipt.
                        if(ObjectUtils.equal(action, "test_print")) {
                            return true
                        }

                        requestId = data["requestId"] as String?

                        if(requestId.isNullOrEmpty()) {
                            // orderId is used only when requestId is missing or empty. For
                            // example, {"orderId":"7"} gives requestId "7".
                            requestId = data["orderId"] as String?
                        }

                        if(!requestId.isNullOrEmpty()) {

                            // print needs a requestId but no receipt.
                            if (ObjectUtils.equal(action, "print")) {
                                return true
                            }

                            if (data.containsKey("receipt")) {

                                try {
                                    // A receipt key holding null leaves receiptData null and is
                                    // not treated as an error.
                                    receiptData = data["receipt"] as JSONObject?
                                } catch (e: Exception) {
                                    finishWithDataError()

                                    return false
                                }

                                try {
                                    // An absent flag means false, but a flag present with a JSON
                                    // null sets the field to null.
                                    demoMode = if (data.containsKey("is_demo_mode")) {
                                        data["is_demo_mode"] as Boolean?
                                    } else {
                                        false
                                    }
                                    withCard = if (data.containsKey("withCard")) {
                                        data["withCard"] as Boolean?
                                    } else {
                                        false
                                    }

                                    // This runs only after demoMode and withCard have been set.
                                    if (!initEcashProvider()) {
                                        return false
                                    }

                                    // An absent timeout becomes 0 and an absent mandatory becomes
                                    // true.
                                    timeout = if (data.containsKey("timeout")) {
                                        (data["timeout"] as Int?)!!
                                    } else {
                                        0
                                    }
                                    mandatory = if (data.containsKey("mandatory")) {
                                        (data["mandatory"] as Boolean?)!!
                                    } else {
                                        true
                                    }
                                } catch (e: RuntimeException) {
                                    // A value of the wrong type, or a null one, is a data error.
                                    finishWithDataError()

                                    return false
                                }

                                // group_id is optional, so groupId keeps its previous value when
                                // the key is missing.
                                if (data.containsKey("group_id")) {
                                    groupId = data["group_id"] as String?
                                }
                                return true
                            } else {
                                finishWithDataError()

                                return false
                            }
                        }

                        // Reached when requestId and orderId are both missing or empty.
                        finishWithError(-32602,"Ошибка данных заказа")
                        return false
                    }

                    Crashlytics.setString("from", "appId")
                    Crashlytics.logException(Throwable("from appId"))

                    finishWithError(-32602,"Ошибка данных заказа")
                    return false
                }else {

                    Crashlytics.setString("from", "apiKey")
                    Crashlytics.logException(Throwable("from apiKey"))

                    finishWithError(-32602,"Ошибка данных заказа")
                    return false
                }
            }
            // The URI has no "order" parameter. Control then falls through to the final return
            // false.
            finishWithError(-32602,"Ошибка - заказ пустой")

        }
        return false
    }
}
