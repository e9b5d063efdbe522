/*
 * Retrofit calls for replays: one replay video by its id, and a limited page of a category's
 * replays. Each comes back as a Deferred for a coroutine to await.
 */
package com.qualaro.robin.kotlin.data.network

import kotlinx.coroutines.Deferred
import replay.ReplayCollectionResponse
import replay.ReplayLiveVideo
import retrofit2.http.GET
import retrofit2.http.Query

interface ReplayLiveVideoApi {
    /**
     * A null appId leaves the appid parameter out of the query altogether.
     */
    @GET("/api/v1/replays/video")
    fun getReplayLiveVideoAsync(@Query("id") id: String, @Query("appid") appId: String?): Deferred<ReplayLiveVideo>

    /** [limit] replays of [category], those before [startTime] and [videoId] when given. */
    @GET("/api/v1/replays")
    fun getReplayCollectionAsync(
        @Query("category") category: String,
        @Query("appid") appId: String?,
        @Query("limit") limit: String,
        @Query("start_time") startTime: String,
        @Query("video_id") videoId: String
    ): Deferred<ReplayCollectionResponse>
}
