/*
 * Wraps the two LeafletApi price-testing calls in CoroutineTasks created with Dispatchers.IO and
 * Dispatchers.Main. Each produceResult awaits exactly one request and returns its LeafletResponse.
 */
package app.repository

import android.content.Context
import app.payload.DeviceRegisterRequest
import app.payload.LeafletUpdateRequestBody
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.model.response.LeafletResponse
import com.qualaro.robin.kotlin.data.network.LeafletApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import kotlinx.coroutines.Dispatchers

class LeafletRepositoryImpl(
    private val context: Context,
    private val leafletApi: LeafletApi
) : LeafletRepository {


    /**
     * Registration adds AppConstants.APP_ID next to the caller's DeviceRegisterRequest, so callers
     * never pass an app id themselves.
     */
    override fun registerPriceTesting(leafletRegisterRequestBody: DeviceRegisterRequest): CoroutineTask<LeafletResponse> {
        return object : CoroutineTask<LeafletResponse>(Dispatchers.IO, Dispatchers.Main) {
            @Throws(Exception::class)
            override suspend fun produceResult(): LeafletResponse {
                return leafletApi.registerPriceTesting(AppConstants.APP_ID, leafletRegisterRequestBody).await()
            }
        }
    }

    /**
     * Unlike registration, no app id is added here: header, url and body reach LeafletApi exactly
     * as given, so the caller fully decides the target and header value.
     */
    override fun updatePriceTesting(header: String, url: String, leafletUpdateRequestBody: LeafletUpdateRequestBody): CoroutineTask<LeafletResponse> {
        return object : CoroutineTask<LeafletResponse>(Dispatchers.IO, Dispatchers.Main) {
            @Throws(Exception::class)
            override suspend fun produceResult(): LeafletResponse {
                return leafletApi.updatePriceTesting(header, url, leafletUpdateRequestBody).await()
            }
        }
    }
}
