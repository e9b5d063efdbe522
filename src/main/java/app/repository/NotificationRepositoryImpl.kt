/*
 * Implements NotificationRepository by wrapping a single NotificationApi call in a CoroutineTask
 * that runs with Dispatchers.Default and Dispatchers.Main.
 */
package app.repository

import android.content.Context
import com.qualaro.robin.kotlin.data.model.response.NotificationResponse
import com.qualaro.robin.kotlin.data.network.NotificationApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import kotlinx.coroutines.Dispatchers

class NotificationRepositoryImpl(
    private val context: Context, private val notificationApi: NotificationApi
) : NotificationRepository {

    override fun getNotifications(
        firstOpenTime: String,
        appId: String
    ): CoroutineTask<NotificationResponse> {
        return object : CoroutineTask<NotificationResponse>(
            Dispatchers.Default, Dispatchers.Main
        ) {
            override suspend fun produceResult(): NotificationResponse {
                // The API takes appId first and firstOpenTime second, the reverse of this method's
                // parameters. Both values must therefore be swapped here.
                return notificationApi.getNotificationsAsync(appId, firstOpenTime).await()
            }
        }

    }
}
