/*
 * Declares the replay-video operations and a companion factory that builds
 * ReplayLiveVideoRepositoryImpl from an untyped argument list.
 */
package app.repository

import android.content.Context
import app.factory.ServiceFactory
import com.qualaro.robin.kotlin.data.network.ReplayLiveVideoApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import replay.ReplayCollectionResponse
import replay.ReplayLiveVideo

interface ReplayLiveVideoRepository {

    // Expects a Context at args[0] and the API client at args[1].
    companion object : ServiceFactory<ReplayLiveVideoRepository>() {
        /**
         * Casts args[0] to Context and args[1] to ReplayLiveVideoApi. Any failure, including a
         * missing entry, is rethrown as RuntimeException with only the original message text.
         */
        override fun create(vararg args: Any?): ReplayLiveVideoRepository {
            return try {
                val context = args[0] as? Context
                    ?: throw IllegalArgumentException("args[0] must be a Context")

                val replayLiveVideoApi = args[1] as? ReplayLiveVideoApi
                    ?: throw IllegalArgumentException("args[1] must be a ReplayLiveVideoRepository")

                ReplayLiveVideoRepositoryImpl(context, replayLiveVideoApi)
            } catch (e: Exception) {
                throw RuntimeException(e.message.toString())
            }
        }
    }

    fun getReplayLiveVideo(id: String): CoroutineTask<ReplayLiveVideo>

    /**
     * startTime and videoId are taken as strings and passed on unconverted.
     */
    fun getReplayCollection(category : String, startTime : String, videoId : String): CoroutineTask<ReplayCollectionResponse>
}
