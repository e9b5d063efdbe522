/*
 * Declares product-page operations: fetching points for a rule type, voting on an answer, listing
 * a product's questions and posting a question. The companion factory builds
 * ProductDetailRepositoryImpl from a Context and a ProductDetailApi passed positionally.
 */
package app.repository

import android.content.Context
import androidx.lifecycle.LiveData
import app.payload.AskQuestionRequest
import app.payload.VoteAnswerRequest
import com.qualaro.robin.kotlin.data.model.response.QuestionsResponse
import com.qualaro.robin.kotlin.data.model.response.RedeemPointsResponse
import com.qualaro.robin.kotlin.data.network.ProductDetailApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import app.factory.ServiceFactory
import okhttp3.ResponseBody

interface ProductDetailRepository {

    companion object ProductDetailRepositoryFactory : ServiceFactory<ProductDetailRepository>() {

        override fun create(vararg args: Any?): ProductDetailRepository {
            try {
                val context = args[0] as? Context
                    ?: throw IllegalArgumentException("args[0] must be a Context")
                val api = args[1] as? ProductDetailApi
                    ?: throw IllegalArgumentException("args[1] must be a ClientRepository")
                return ProductDetailRepositoryImpl(context, api)
            } catch (e: Exception) {
                // Every exception in the try, including a failed cast, becomes a RuntimeException
                // that keeps only the original message.
                throw RuntimeException(e.message.toString())
            }
        }
    }

    fun getRedeemEarnPoints(email: String, ruleType: String): CoroutineTask<RedeemPointsResponse>

    fun postVote(
        answerId: Int,
        voteAnswerRequestBody: VoteAnswerRequest
    ): CoroutineTask<QuestionsResponse>

    /**
     * Unlike the other methods, this task's result is a LiveData holding the response rather than
     * the response itself.
     */
    fun getQuestionList(productId: String): CoroutineTask<LiveData<QuestionsResponse>>

    fun postQuestion(askQuestionRequestBody: AskQuestionRequest): CoroutineTask<ResponseBody>
}
