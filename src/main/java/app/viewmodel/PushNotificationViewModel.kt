/*
 * Fetches in-app push notifications from the repository when the network is available and reports
 * the result through the given AuthCallback. When offline it calls onError straight away and makes
 * no request.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import app.repository.ClientRepository
import com.qualaro.robin.kotlin.MyApplicationKt

class PushNotificationViewModel(private val repository: ClientRepository) : ViewModel() {
    fun fetchInAppNotification(inAppPushNotificationResponse: AuthCallback) {
        if (MyApplicationKt.isNetworkAvailable()) {
            repository.getInAppPushNotifications()
                .execute(
                    { inAppPushNotificationResponse.onError(it) },
                    { inAppPushNotificationResponse.onSuccess(it) }
                )
        } else {
            inAppPushNotificationResponse.onError(Throwable("NO INTERNET CONNECTION"))
        }
    }

    companion object
}
