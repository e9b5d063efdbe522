/*
 * Sends product question-and-answer and points requests for the UI. Each method first checks
 * connectivity. Without a network it calls errorBlock at once with a "NO INTERNET CONNECTION"
 * Throwable and sends no request. Otherwise it subscribes to the repository call, routing a
 * failure to errorBlock and the result to the success lambda.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import app.payload.AskQuestionRequest
import app.payload.VoteAnswerRequest
import app.repository.ProductDetailRepository
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.model.response.QuestionsResponse
import com.qualaro.robin.kotlin.data.model.response.RedeemPointsResponse
import okhttp3.ResponseBody

class QnaViewModel(private val repository: ProductDetailRepository) : ViewModel() {

    fun loadQuestions(
        productId: String,
        successBlock: (QuestionsResponse) -> Unit,
        errorBlock: (Throwable) -> Unit,
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            // The response's value is unwrapped with !!, so a null value throws instead of
            // reaching successBlock.
            repository.getQuestionList(productId).subscribe({ errorBlock(it) },
                { successBlock(it.value!!) })
        } else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun askQuestion(
        askQuestionRequestBody: AskQuestionRequest,
        successBlock: (ResponseBody) -> Unit,
        errorBlock: (Throwable) -> Unit,
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            repository.postQuestion(askQuestionRequestBody).subscribe({ errorBlock(it) },
                { successBlock(it) })
        } else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun voteAnswer(
        answerId: Int,
        voteAnswerRequestBody: VoteAnswerRequest,
        successBlock: (QuestionsResponse) -> Unit,
        errorBlock: (Throwable) -> Unit,
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            // Unlike askQuestion, which hands back the raw ResponseBody, this success lambda
            // receives a parsed QuestionsResponse.
            repository.postVote(answerId, voteAnswerRequestBody).subscribe({ errorBlock(it) },
                { successBlock(it) })
        } else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun redeemEarnPoints(
        email: String, ruleType: String,
        onRedeemEarnPointsSuccess: (RedeemPointsResponse) -> Unit,
        errorBlock: (Throwable) -> Unit,
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            // The email and ruleType go to the repository unchanged, and the parsed
            // RedeemPointsResponse is passed straight to the success lambda.
            repository.getRedeemEarnPoints(email, ruleType).subscribe({ errorBlock(it) },
                { onRedeemEarnPointsSuccess(it) })
        } else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }
}
