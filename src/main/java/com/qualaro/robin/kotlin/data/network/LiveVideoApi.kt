/*
 * Fetches the store's lives and the stream of one live; both take a nullable appId, and Retrofit
 * leaves a null appid or market out of the query.
 */
package com.qualaro.robin.kotlin.data.network

import kotlinx.coroutines.Deferred
import livevideo.BroadcastStreamingResponse
import livevideo.LiveVideoResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface LiveVideoApi {
    /** The store's lives; a null market is dropped from the URL. */
    @GET("/api/v1/live-videos")
    fun audienceLiveVideoDataAsync(@Query("appid") appId: String?, @Query("market") market: String?): Deferred<LiveVideoResponse>

    /** The stream of the live [liveId]. */
    @GET("/api/v1/live-videos/stream")
    fun hitBroadCastStreaming(@Query("appid") appId: String?, @Query("live_id") liveId: String): Deferred<BroadcastStreamingResponse>
}
