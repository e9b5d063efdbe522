/*
 * Unlike the task-based repositories, each method here runs its api call to completion with
 * runBlocking on Dispatchers.IO, which blocks the caller's thread. It returns an Outcome.
 * runCatching turns any exception, whether from building the request or from await, into a failed
 * Result, so nothing is thrown to the caller.
 */
package app.repository

import android.content.Context
import app.factory.ServiceFactory
import app.payload.ProductReviewBody
import app.payload.VoteAnswerRequest
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.model.response.ProductReviewsResponse
import com.qualaro.robin.kotlin.data.model.response.RedeemPointsResponse
import com.qualaro.robin.kotlin.data.model.response.ReviewDetailResponse
import com.qualaro.robin.kotlin.data.network.ProductDetailApi
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/** A product's reviews; each call completes before it returns. */
class ProductReviewRepository(private val context: Context, private val api: ProductDetailApi) {

    companion object Factory : ServiceFactory<ProductReviewRepository>() {
        /**
         * The casts are unchecked: a wrong type throws ClassCastException, and fewer than two
         * arguments throw an index exception.
         */
        override fun create(vararg args: Any?) = ProductReviewRepository(args[0] as Context, args[1] as ProductDetailApi)
    }

    /** A call's outcome: fold runs onError with its failure or onSuccess with its value. */
    class Outcome<T>(private val result: Result<T>) {
        /**
         * Takes onError first, the reverse of Result.fold, and passes the two back in Result's
         * order.
         */
        fun <R> fold(onError: (Throwable) -> R, onSuccess: (T) -> R): R = result.fold(onSuccess, onError)
    }

    private fun <T> call(request: () -> Deferred<T>) =
        Outcome(runCatching { runBlocking(Dispatchers.IO) { request().await() } })

    fun getReviewDetail(productId: String, reviewId: String): Outcome<ReviewDetailResponse> =
        call { api.getReviewDetailAsync(AppConstants.APP_ID, productId, reviewId) }

    fun getReviews(productId: String, page: Int, cursor: String): Outcome<ProductReviewsResponse> =
        call { api.getReviewsAsync(AppConstants.APP_ID, productId, page, cursor) }

    fun voteReview(reviewId: String, body: VoteAnswerRequest): Outcome<ProductReviewsResponse> =
        call { api.voteReviewAsync(AppConstants.APP_ID, reviewId, body) }

    /**
     * This api takes the app id last, after email and rule type.
     */
    fun fetchRedeemEarnPoints(email: String, ruleType: String): Outcome<RedeemPointsResponse> =
        call { api.getRedeemEarnPoints(email, ruleType, AppConstants.APP_ID) }

    fun submitReview(body: ProductReviewBody): Outcome<ProductReviewsResponse> = call { api.submitReviewAsync(body) }
}
