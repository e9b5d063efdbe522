/*
 * Wraps the two live-video API calls in CoroutineTask objects, each built with Dispatchers.IO and
 * Dispatchers.Main. Calling either method does not contact the server; the request and its await
 * happen inside produceResult, whenever CoroutineTask runs it.
 */
package app.repository

import android.content.Context
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.network.LiveVideoApi
import com.qualaro.robin.kotlin.utility.AppUtils
import com.qualaro.robin.kotlin.utility.CoroutineTask
import kotlinx.coroutines.Dispatchers
import livevideo.BroadcastStreamingResponse
import livevideo.LiveVideoResponse

internal class LiveVideoRepositoryImpl(
    private val context: Context,
    private val liveVideoApi: LiveVideoApi,
) : LiveVideoRepository {

    override fun getLiveVideos() = object : CoroutineTask<LiveVideoResponse>(Dispatchers.IO, Dispatchers.Main) {
        override suspend fun produceResult(): LiveVideoResponse {
            // The market country is sent only when AppConfig.shopifyMarketsEnabled is true;
            // otherwise the API receives null for that argument.
            return liveVideoApi.audienceLiveVideoDataAsync(
                AppConstants.APP_ID,
                if (AppConfig.shopifyMarketsEnabled) AppUtils.getMarketCountry() else null
            ).await()
        }
    }

    /**
     * liveId is forwarded unchanged with APP_ID, and a new task object is built on every call.
     */
    override fun getLiveVideo(liveId : String) = object : CoroutineTask<BroadcastStreamingResponse>(Dispatchers.IO, Dispatchers.Main) {
        override suspend fun produceResult(): BroadcastStreamingResponse {
            return liveVideoApi.hitBroadCastStreaming(
                AppConstants.APP_ID,
                liveId
            ).await()
        }
    }
}
