/*
 * Builds account tasks that read the signed-in User2 and the app config only when they run. They
 * return the QR code response or the raw orders body.
 */
package app.repository

import android.content.Context
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.User2
import com.qualaro.robin.kotlin.data.model.response.QrCodeResponse
import com.qualaro.robin.kotlin.data.network.MyAccountApi
import com.qualaro.robin.kotlin.utility.AppUtils
import com.qualaro.robin.kotlin.utility.CoroutineTask
import kotlinx.coroutines.Dispatchers
import okhttp3.ResponseBody

/**
 * Both tasks are built with Dispatchers.IO and Dispatchers.Main and await their api call's
 * Deferred.
 */
class MyAccountRepositoryImpl(
    private val context: Context,
    private val myAccountApi: MyAccountApi
) : MyAccountRepository {
    /**
     * The email is read when produceResult runs, not when the task is built, so the request uses
     * whoever is signed in at that moment.
     */
    override fun getQrCode(): CoroutineTask<QrCodeResponse> {
        return object : CoroutineTask<QrCodeResponse>(Dispatchers.IO, Dispatchers.Main) {
            override suspend fun produceResult(): QrCodeResponse {
                return myAccountApi.getQrCodeAsync(User2.currentUser.email).await()
            }
        }
    }

    /**
     * Fetches orders for AppConstants.APP_ID and the current user's id, both read when the task
     * runs.
     */
    override fun getOrders(): CoroutineTask<ResponseBody> {
        return object : CoroutineTask<ResponseBody>(Dispatchers.IO, Dispatchers.Main) {
            override suspend fun produceResult(): ResponseBody {
                // The market country is sent only when Shopify markets are enabled; otherwise null
                // goes in its place.
                return myAccountApi.getOrdersAsync(AppConstants.APP_ID, User2.currentUser.id, if (AppConfig.shopifyMarketsEnabled) AppUtils.helpers.marketCountry else null).await()
            }

        }
    }
}
