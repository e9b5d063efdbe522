/*
 * Calls that redeem a coupon and read redemption options and a user's credit points, each sent to
 * a URL given per call.
 */
package com.qualaro.robin.kotlin.data.network

import app.payload.RedeemCouponRequest
import app.payload.RedeemCouponResponse
import com.qualaro.robin.kotlin.data.model.request.RedeemOptionsModel
import com.qualaro.robin.kotlin.data.model.response.UserCreditPointsResponse
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface OrderSummaryApi {
    /**
     * Suspends and returns the full Response, so the caller checks the status before reading the
     * body.
     */
    @POST
    suspend fun getCouponWithTheRedemptionId(
        @Url url: String?,
        @Body redeemCouponRequest: RedeemCouponRequest?
    ): Response<RedeemCouponResponse>

    /**
     * Returns a Call that sends nothing until the caller runs execute or enqueue. The credit
     * points call works the same way and adds email.
     */
    @GET
    fun getYotpoRedemptionOptions(
        @Url url: String?, @Query("appid") appId: String?
    ): Call<RedeemOptionsModel>

    @GET
    fun getYotpoUserCreditPoints(
        @Url url: String?,
        @Query("appid") appId: String?,
        @Query("email") email: String?
    ): Call<UserCreditPointsResponse>
}
