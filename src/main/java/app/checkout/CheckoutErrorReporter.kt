/*
 * Logs the supplied JSON data through DatadogLogs as an ERROR-level event on the error tracker,
 * tagged with the MY_ACCOUNT checkout source and the createWebCheckout action.
 */
package app.checkout

import com.qualaro.robin.kotlin.utility.DatadogLogs
import logging.CheckoutSource
import logging.LogLevel
import org.json.JSONObject
import tracking.TrackerType

internal object CheckoutErrorReporter : (String, JSONObject) -> Unit {
    override fun invoke(errorMessage: String, logData: JSONObject) {
        DatadogLogs.logEvent(
            CheckoutSource.MY_ACCOUNT.value,
            "createWebCheckout",
            logData,
            LogLevel.ERROR,
            TrackerType.ERROR_TRACKER
        )
    }
}
