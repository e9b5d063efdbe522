/*
 * Implements the replay repository by returning CoroutineTasks that call ReplayLiveVideoApi and
 * await the parsed response. The constructor's context is held but not read by either method.
 */
package app.repository

import android.content.Context
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.network.ReplayLiveVideoApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import kotlinx.coroutines.Dispatchers
import replay.ReplayCollectionResponse
import replay.ReplayLiveVideo

class ReplayLiveVideoRepositoryImpl(
    private val context : Context,
    private val replayLiveVideoAPI : ReplayLiveVideoApi
) : ReplayLiveVideoRepository {

    override fun getReplayLiveVideo(id: String) = object : CoroutineTask<ReplayLiveVideo>(Dispatchers.IO, Dispatchers.Main) {
        override suspend fun produceResult(): ReplayLiveVideo {
            // The video id goes first, then APP_ID, matching the parameter order of
            // getReplayLiveVideoAsync.
            return replayLiveVideoAPI.getReplayLiveVideoAsync(
                id,
                AppConstants.APP_ID
            ).await()
        }
    }

    override fun getReplayCollection(category : String, startTime : String, videoId : String) = object : CoroutineTask<ReplayCollectionResponse>(Dispatchers.IO, Dispatchers.Main) {
        override suspend fun produceResult(): ReplayCollectionResponse {
            // A fixed "20" is sent as the third argument on every request, so callers cannot
            // change that value. category, startTime and videoId are forwarded unchanged.
            return replayLiveVideoAPI.getReplayCollectionAsync(
                category,
                AppConstants.APP_ID,
                "20",
                startTime,
                videoId
            ).await()
        }
    }
}
