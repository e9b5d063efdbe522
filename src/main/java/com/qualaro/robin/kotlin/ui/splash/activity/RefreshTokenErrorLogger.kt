/*
 * Logs a token refresh failure as an error-level Datadog event for the splash source, named
 * refreshToken.
 */
package com.qualaro.robin.kotlin.ui.splash.activity

import com.qualaro.robin.kotlin.utility.DatadogLogs
import logging.CheckoutSource
import logging.LogLevel
import org.json.JSONObject
import tracking.TrackerType

internal object RefreshTokenErrorLogger : Function2<String, JSONObject, Unit> {
    override fun invoke(error: String, json: JSONObject) { logRefreshTokenError(error, json) }

    /**
     * The JSON object is logged as it was passed in, with no keys added.
     */
    private fun logRefreshTokenError(error: String, jsonObject: JSONObject) {
        DatadogLogs.logEvent(
            CheckoutSource.SPLASH.value, "refreshToken", jsonObject,
            LogLevel.ERROR, TrackerType.ERROR_TRACKER
        )
    }
}
