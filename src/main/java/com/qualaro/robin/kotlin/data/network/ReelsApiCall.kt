/*
 * Fetches one page of reels as a Deferred ReelsResponse, paged by number and cursor. A null appid
 * is left out of the query.
 */
package com.qualaro.robin.kotlin.data.network

import com.qualaro.robin.kotlin.data.model.response.ReelsResponse
import kotlinx.coroutines.Deferred
import retrofit2.http.GET
import retrofit2.http.Query

interface ReelsApiCall {
    @GET("/api/v1/product/reels")
    fun getReelsVideosAsync(
        @Query("appid") appId: String?,
        @Query("page") page: Int,
        @Query("cursor") cursor: String
    ): Deferred<ReelsResponse>
}
