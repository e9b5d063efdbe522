/*
 * Implements ClientRepository by wrapping a ClientApi call in a CoroutineTask, so the request runs
 * only when the task's produceResult is invoked.
 */
package app.repository

import android.content.Context
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.model.response.LoginResponse
import com.qualaro.robin.kotlin.data.network.ClientApi
import com.qualaro.robin.kotlin.utility.CoroutineTask

class ClientRepositoryImpl(private val context: Context, private val clientApi: ClientApi) :
        ClientRepository {
    override fun getInAppPushNotifications(): CoroutineTask<LoginResponse> {
        // Uses CoroutineTask's default constructor arguments, unlike the Dispatchers.IO/Main pair
        // passed in other repositories.
        return object : CoroutineTask<LoginResponse>(
        ) {
            override suspend fun produceResult(): LoginResponse {
                return clientApi.getInAppPushNotificationsDetails(AppConstants.APP_ID).await()
            }
        }
    }
}
