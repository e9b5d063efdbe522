/*
 * Implements ProductDetailRepository over ProductDetailApi, building each CoroutineTask with
 * Dispatchers.IO and Dispatchers.Main. Three methods add AppConstants.APP_ID to their call, while
 * postQuestion sends only its request body. getQuestionList also wraps its response in LiveData.
 */
package app.repository

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.payload.AskQuestionRequest
import app.payload.VoteAnswerRequest
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.model.response.QuestionsResponse
import com.qualaro.robin.kotlin.data.model.response.RedeemPointsResponse
import com.qualaro.robin.kotlin.data.network.ProductDetailApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import kotlinx.coroutines.Dispatchers
import okhttp3.ResponseBody

class ProductDetailRepositoryImpl(
    private val context: Context,
    private val productDetailApi: ProductDetailApi
) :
    ProductDetailRepository {
    override fun getRedeemEarnPoints(
        email: String,
        ruleType: String
    ): CoroutineTask<RedeemPointsResponse> {
        return object : CoroutineTask<RedeemPointsResponse>(
            Dispatchers.IO,
            Dispatchers.Main
        ) {
            /**
             * The arguments go in the order email, ruleType, then the app id; the return type is
             * inferred from await().
             */
            override suspend fun produceResult() = productDetailApi.getRedeemEarnPoints(
                email, ruleType, AppConstants.APP_ID
            ).await()

        }
    }

    override fun postVote(
        answerId: Int,
        voteAnswerRequestBody: VoteAnswerRequest
    ): CoroutineTask<QuestionsResponse> {
        return object : CoroutineTask<QuestionsResponse>(
            Dispatchers.IO,
            Dispatchers.Main
        ) {
            override suspend fun produceResult(): QuestionsResponse {
                // Here the app id comes first, before answerId and the request body.
                return productDetailApi.postVoteAsync(
                    AppConstants.APP_ID, answerId, voteAnswerRequestBody
                ).await()
            }
        }
    }

    override fun getQuestionList(productId: String): CoroutineTask<LiveData<QuestionsResponse>> {
        return object : CoroutineTask<LiveData<QuestionsResponse>>(
            Dispatchers.IO,
            Dispatchers.Main
        ) {
            /**
             * The LiveData is created once per returned task. Every run of this task's
             * produceResult posts into the same LiveData, while each getQuestionList call gets a
             * new one.
             */
            private val qnaQuestionsResponse = MutableLiveData<QuestionsResponse>()
            override suspend fun produceResult(): LiveData<QuestionsResponse> {
                val result =
                    productDetailApi.getQuestionsListAsync(productId, AppConstants.APP_ID).await()
                // postValue hands the value to the main thread asynchronously, so the LiveData may
                // still be empty when it is returned. Observers receive the response once the
                // posted value is dispatched.
                qnaQuestionsResponse.postValue(result)
                return qnaQuestionsResponse
            }
        }
    }

    override fun postQuestion(askQuestionRequestBody: AskQuestionRequest): CoroutineTask<ResponseBody> {
        return object : CoroutineTask<ResponseBody>(
            Dispatchers.IO,
            Dispatchers.Main
        ) {
            override suspend fun produceResult(): ResponseBody {
                // No app id is added; the request body alone is sent.
                return productDetailApi.postQuestionAsync(
                    askQuestionRequestBody
                ).await()
            }
        }
    }
}
