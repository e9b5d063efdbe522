/*
 * Declares the live-video contract, the listener interfaces for clicks and post completion, and a
 * factory. The factory validates and casts two untyped arguments into LiveVideoRepositoryImpl. A
 * null, a wrong type or a too-short array is rethrown as a RuntimeException keeping only its
 * message.
 */
package app.repository

import android.content.Context
import livevideo.BroadcastStreamingResponse
import livevideo.LiveVideoResponse
import com.qualaro.robin.kotlin.data.network.LiveVideoApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import app.factory.ServiceFactory

interface LiveVideoRepository {

    // Expects args[0] to be a Context and args[1] the LiveVideoApi
    companion object : ServiceFactory<LiveVideoRepository>() {

        @Throws(RuntimeException::class)
        override fun create(vararg args: Any?): LiveVideoRepository {
            return try {
                require(args[0] is Context) { "args[0] must be a Context" }
                require(args[1] is LiveVideoApi) { "args[1] must be a LiveVideoRepository" }
                LiveVideoRepositoryImpl(args[0] as Context, args[1] as LiveVideoApi)
            } catch (e: Exception) {
                throw RuntimeException(e.message.toString())
            }
        }
    }

    fun getLiveVideos(): CoroutineTask<LiveVideoResponse>

    /**
     * Fetches a single broadcast by liveId, while getLiveVideos takes no key.
     */
    fun getLiveVideo(liveId: String): CoroutineTask<BroadcastStreamingResponse>
}


interface ILiveVideoOnClickListener {
    /**
     * Passes in one call everything a product view needs, including the liked flag and
     * videoPosition.
     */
    fun onViewMoreClick(currency: String,storeUrl : String,productID : String,productImageUrl : String,videoUrl: String,isLiked : Boolean,videoPosition :Int)
    fun onBuyNowClick(liveId: String)
}

interface ILiveVideoListener {
    fun onPostComplete()
}
