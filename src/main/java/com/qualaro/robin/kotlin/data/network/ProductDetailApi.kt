/*
 * Product page calls: questions and answer votes, reviews by page with votes, detail and
 * submission, and the points earned for such actions; the store is given by appid query, header or
 * body depending on the call.
 */
package com.qualaro.robin.kotlin.data.network

import app.payload.AskQuestionRequest
import app.payload.ProductReviewBody
import app.payload.VoteAnswerRequest
import com.qualaro.robin.kotlin.data.model.response.ProductReviewsResponse
import com.qualaro.robin.kotlin.data.model.response.QuestionsResponse
import com.qualaro.robin.kotlin.data.model.response.RedeemPointsResponse
import com.qualaro.robin.kotlin.data.model.response.ReviewDetailResponse
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** A product's reviews and questions, and the points earned for them. */
interface ProductDetailApi {
    /**
     * Same endpoint and queries as GrowaveRewardsApi.earnPointsAsync; only the order of the
     * queries in the built URL differs.
     */
    @POST("/api/v1/rewards/earn")
    fun getRedeemEarnPoints(
        @Query("email") email: String, @Query("rule_type") ruleType: String, @Query("appid") appId: String,
    ): Deferred<RedeemPointsResponse>

    /**
     * answerId fills the path; here the store travels in the X-APP-ID header rather than a query.
     */
    @POST("/api/v1/answers/{answerId}/vote")
    fun postVoteAsync(
        @Header("X-APP-ID") appId: String, @Path("answerId") answerId: Int, @Body body: VoteAnswerRequest,
    ): Deferred<QuestionsResponse>

    @GET("/api/v1/questions")
    fun getQuestionsListAsync(@Query("productid") productId: String, @Query("appid") appId: String): Deferred<QuestionsResponse>

    @POST("/api/v1/questions")
    fun postQuestionAsync(@Body body: AskQuestionRequest): Deferred<ResponseBody>

    /**
     * cursor is non-null, so a first page must still pass a string; an empty one is sent as
     * cursor= with no value.
     */
    @GET("/api/v1/product_reviews")
    fun getReviewsAsync(
        @Query("appid") appId: String, @Query("productid") productId: String,
        @Query("page") page: Int, @Query("cursor") cursor: String,
    ): Deferred<ProductReviewsResponse>

    @GET("/api/v1/product_reviews/detail")
    fun getReviewDetailAsync(
        @Query("appid") appId: String, @Query("productid") productId: String, @Query("review_id") reviewId: String,
    ): Deferred<ReviewDetailResponse>

    /**
     * Reuses VoteAnswerRequest, the body of answer votes, for review votes.
     */
    @POST("/api/v1/product_reviews/vote")
    fun voteReviewAsync(
        @Query("appid") appId: String, @Query("review_id") reviewId: String, @Body body: VoteAnswerRequest,
    ): Deferred<ProductReviewsResponse>

    @POST("/api/v1/product_reviews/submit")
    fun submitReviewAsync(@Body body: ProductReviewBody): Deferred<ProductReviewsResponse>
}
