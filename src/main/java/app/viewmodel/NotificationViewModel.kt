/*
 * Fetches notifications for a first-open time and app id from the repository after a connectivity
 * check, returning results through success and error callbacks. Repository failures are logged to
 * Datadog under the notification source and action before the error callback runs. The offline
 * case skips logging and reports directly.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import logging.CheckoutSource
import analytics.EventAction
import app.repository.NotificationRepository
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.model.response.NotificationResponse
import com.qualaro.robin.kotlin.utility.DatadogLogs

class NotificationViewModel(private val repository: NotificationRepository) : ViewModel() {

    companion object

    fun fetchNotification(firstOpenTime: String, appId: String, onNotificationSuccess: (NotificationResponse) -> Unit,
                          errorBlock: (Throwable) -> Unit) {
        if (MyApplicationKt.isNetworkAvailable()) {
            repository.getNotifications(firstOpenTime, appId)
                .subscribe({
                               DatadogLogs.logError(CheckoutSource.NOTIFICATION.value, EventAction.NOTIFICATIONS.value, it)
                               errorBlock(it)
                           }, {
                               onNotificationSuccess(it)
                           })
        } else {
            errorBlock.invoke(Throwable("NO INTERNET CONNECTION"))
        }
    }
}
