/*
 * Declares the reels contract: a factory that needs only a ReelsApiCall in args[0], one paged
 * fetch, and listeners for scrolling, liking, viewing and buying. A validation failure, a null
 * entry or an empty args array is rethrown as a RuntimeException that keeps only the message.
 */
package app.repository

import com.qualaro.robin.kotlin.data.model.response.ReelsResponse
import com.qualaro.robin.kotlin.data.network.ReelsApiCall
import com.qualaro.robin.kotlin.utility.CoroutineTask
import app.factory.ServiceFactory

interface ReelsRepository {
    // Expects args[0] to be the ReelsApiCall
    companion object : ServiceFactory<ReelsRepository>() {
        @Throws(RuntimeException::class)
        override fun create(vararg args: Any?): ReelsRepository {
            return try {
                require(args[0] is ReelsApiCall) { "args[0] must be a ReelsApiCall" }
                ReelsRepositoryImpl(args[0] as ReelsApiCall)
            } catch (e: Exception) {
                throw RuntimeException(e.message.toString())
            }
        }
    }
    /**
     * Both page and cursor travel unchanged to ReelsApiCall; the implementation adds only the app
     * id.
     */
    fun getReelsVideos(page: Int, cursor: String): CoroutineTask<ReelsResponse>
}

interface IReelsOnClickListener {
    /**
     * Carries the same page and cursor pair that getReelsVideos takes, so a handler can pass them
     * straight through.
     */
    fun reelsOnScrollNext(page: Int, cursor: String)
    fun reelsOnLike(productID : String, position : Int)
    fun onReelsViewMoreClick(currency: String,storeUrl : String,productID : String,productImageUrl : String,videoUrl: String,videoPosition :Int,isLiked : Boolean, controllerVisibility: Int?,duration: Long)
    fun reelsBuyNow(productID : String, videoPosition : Int)
}
interface IReelsOnBuyListener {
    fun onPostComplete()
}
