/*
 * Acts as a Throwable callback that passes the error's message to onError and then logs the
 * exception to DatadogLogs under the login source.
 */
package app.viewmodel

import com.qualaro.robin.kotlin.utility.DatadogLogs
import logging.CheckoutSource

class TokenErrorHandler(
    private val onError: (String) -> Unit
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        onError(error.message.toString())
        DatadogLogs.logException(
            CheckoutSource.LOGIN.value,
            "getToken",
            error
        )
    }
}
