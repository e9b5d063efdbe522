/*
 * Turns a two-argument error callback into an error-level Datadog event for the splash source,
 * named initFetchCustomerData.
 */
package com.qualaro.robin.kotlin.ui.splash.activity

import com.qualaro.robin.kotlin.utility.DatadogLogs
import logging.CheckoutSource
import logging.LogLevel
import org.json.JSONObject
import tracking.TrackerType

internal object CustomerDataErrorLogger : Function2<String, JSONObject, Unit> {
    override fun invoke(error: String, json: JSONObject) { logCustomerDataError(error, json) }

    private fun logCustomerDataError(error: String, json: JSONObject) {
        // JSONObject.put adds errorMessage to the caller's object and returns that same object, so
        // the caller's JSON keeps the message afterwards.
        DatadogLogs.logEvent(
            CheckoutSource.SPLASH.value, "initFetchCustomerData",
            json.put("errorMessage", error),
            LogLevel.ERROR, TrackerType.ERROR_TRACKER
        )
    }
}
