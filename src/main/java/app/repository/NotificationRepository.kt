/*
 * Declares the notification fetch. A companion factory builds NotificationRepositoryImpl from an
 * untyped argument list of a Context followed by a NotificationApi.
 */
package app.repository

import android.content.Context
import app.factory.ServiceFactory
import com.qualaro.robin.kotlin.data.model.response.NotificationResponse
import com.qualaro.robin.kotlin.data.network.NotificationApi
import com.qualaro.robin.kotlin.utility.CoroutineTask

interface NotificationRepository {

    companion object : ServiceFactory<NotificationRepository>() {

        // Expects [Context, NotificationApi]
        override fun create(vararg args: Any?): NotificationRepository {
            try {
                // Checks run in order, so a wrong Context is reported before the API argument is
                // examined. A missing argument throws an index exception, which the catch wraps.
                if (args[0] !is Context) {
                    throw IllegalArgumentException("args[0] must be a Context")
                } else if (args[1] !is NotificationApi) {
                    throw IllegalArgumentException("args[1] must be a NotificationRepsitory")
                } else {
                    val context = args[0] as Context
                    val notificationApi = args[1] as NotificationApi

                    return NotificationRepositoryImpl(context, notificationApi)
                }
            } catch (e: Exception) {
                throw RuntimeException(e.message.toString())
            }
        }
    }

    /**
     * The parameter order here is firstOpenTime then appId. The implementation passes them to the
     * API in the reverse order.
     */
    fun getNotifications(firstOpenTime: String, appId: String): CoroutineTask<NotificationResponse>
}
