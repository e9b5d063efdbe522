package com.qualaro.robin.kotlin.data.network

import com.qualaro.robin.kotlin.data.model.response.GrowaveEarnResponse
import com.qualaro.robin.kotlin.data.model.response.GrowaveRewardsResponse
import com.qualaro.robin.kotlin.data.model.response.RedeemPointsResponse
import kotlinx.coroutines.Deferred
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The customer's reward points, found by email in the store of appid. */
interface GrowaveRewardsApi {
    /** The points held and the points each earning rule gives. */
    @GET("/api/v1/rewards/points")
    fun getPointsAsync(@Query("appid") appId: String, @Query("email") email: String): Deferred<GrowaveEarnResponse>

    /** The points held, the birthdate and the history of points earned and spent. */
    @GET("/api/v1/rewards/history")
    fun getHistoryAsync(@Query("appid") appId: String, @Query("email") email: String): Deferred<GrowaveRewardsResponse>

    /** Spends points on the reward of a rule; refused with 422 when the customer holds too few. */
    @POST("/api/v1/rewards/redeem")
    fun redeemRewardAsync(
        @Query("appid") appId: String,
        @Query("email") email: String,
        @Query("rule_id") ruleId: Int,
    ): Deferred<RedeemPointsResponse>

    /** Gives the points of an earning rule, such as "review". */
    @POST("/api/v1/rewards/earn")
    fun earnPointsAsync(
        @Query("appid") appId: String,
        @Query("email") email: String,
        @Query("rule_type") ruleType: String,
    ): Deferred<RedeemPointsResponse>

    /** Stores the customer's birthdate for birthday rewards. */
    @POST("/api/v1/rewards/birthday")
    fun submitBirthdateAsync(
        @Query("appid") appId: String,
        @Query("email") email: String,
        @Query("birthdate") birthdate: String,
    ): Deferred<GrowaveRewardsResponse>
}
