/*
 * Exposes review operations to the UI, where each method first checks
 * MyApplicationKt.isNetworkAvailable() and then calls one repository method. When offline, a
 * method passes a Throwable with the message "NO INTERNET CONNECTION" to its error callback and
 * never reaches the repository. When online, the repository result goes to exactly one of the
 * caller's two callbacks. The only state is the injected repository, so the methods need no
 * particular call order.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import app.payload.ProductReviewBody
import app.payload.VoteAnswerRequest
import app.repository.ProductReviewRepository
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.model.response.ReviewDetailResponse
import com.qualaro.robin.kotlin.data.model.response.RedeemPointsResponse
import com.qualaro.robin.kotlin.data.model.response.ProductReviewsResponse

class ReviewViewModel(private val repository: ProductReviewRepository) :
    ViewModel() {
    fun fetchReview(
        productId: String,
        reviewId: String,
        successBlock: (reviewResult: ReviewDetailResponse) -> Unit,
        errorBlock: (throwable: Throwable) -> Unit,
    ) {
        // Because this check runs before the request, the error callback receives either this
        // local Throwable or a repository failure, and it must handle both.
        if (MyApplicationKt.isNetworkAvailable()) {
            // fold sends the repository result's first branch to errorBlock and its second branch
            // to successBlock.
            repository.getReviewDetail(productId, reviewId).fold({ errorBlock(it) }, { successBlock(it) })
        } else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun fetchReviewPage(
        productId: String,
        page: Int,
        cursor: String,
        successBlock: (reviewsResult: ProductReviewsResponse) -> Unit,
        errorBlock: (throwable: Throwable) -> Unit,
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            // The page number and cursor are forwarded to the repository unchanged.
            repository.getReviews(productId, page, cursor).fold({ errorBlock(it) }, { successBlock(it) })
        } else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun voteReview(
        reviewId: String,
        voteAnswerRequestBody: VoteAnswerRequest,
        successBlock: (reviewsResult: ProductReviewsResponse) -> Unit,
        errorBlock: (throwable: Throwable) -> Unit,
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            // On success the callback receives a ProductReviewsResponse rather than a
            // single-review type.
            repository.voteReview(reviewId, voteAnswerRequestBody)
                .fold({ errorBlock(it) }, { successBlock(it) })
        } else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun redeemPoints(
        email: String,
        ruleType: String,
        onRedeemEarnPointsSuccess: (response: RedeemPointsResponse) -> Unit,
        errorBlock: (throwable: Throwable) -> Unit,
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            // The email and ruleType reach the repository as given, and a successful result
            // arrives as a RedeemPointsResponse.
            repository.fetchRedeemEarnPoints(email, ruleType)
                .fold({ errorBlock(it) }, { onRedeemEarnPointsSuccess(it) })
        } else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun submitReview(
        productReviewBody: ProductReviewBody,
        OnReviewSuccess: (result: ProductReviewsResponse) -> Unit,
        onErrorReturn: (throwable: Throwable) -> Unit,
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            // The offline branch below uses the same message as the other methods, so callers can
            // treat the network error the same way everywhere.
            repository.submitReview(productReviewBody).fold({ onErrorReturn(it) }, { OnReviewSuccess(it) })
        } else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }
}
