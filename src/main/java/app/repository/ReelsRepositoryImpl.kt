/*
 * Implements ReelsRepository with one CoroutineTask whose produceResult awaits
 * ReelsApiCall.getReelsVideosAsync and returns the parsed ReelsResponse.
 */
package app.repository

import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.model.response.ReelsResponse
import com.qualaro.robin.kotlin.data.network.ReelsApiCall
import com.qualaro.robin.kotlin.utility.CoroutineTask
import kotlinx.coroutines.Dispatchers

/**
 * Marked internal, so code outside this module can obtain an instance only through
 * ReelsRepository.create.
 */
internal class ReelsRepositoryImpl(
    private val reelsApiCall: ReelsApiCall
) : ReelsRepository {

    override fun getReelsVideos(page : Int, cursor : String): CoroutineTask<ReelsResponse> {
        return object : CoroutineTask<ReelsResponse>(Dispatchers.IO, Dispatchers.Main) {
            @Throws(Exception::class)
            override suspend fun produceResult(): ReelsResponse {
                return reelsApiCall.getReelsVideosAsync(AppConstants.APP_ID, page, cursor).await()
            }
        }
    }
}
