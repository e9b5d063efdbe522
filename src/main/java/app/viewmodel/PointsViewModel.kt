/*
 * Gives the UI one method per points-program request on GrowaveRewardsRepository. Each method
 * first checks the network, and if there is none, the error callback gets a Throwable saying "NO
 * INTERNET CONNECTION" and the repository is not called. Otherwise the repository builds the
 * request, and execute passes either the failure or the typed response to the matching callback.
 * The view model keeps no state, so results reach the caller only through callbacks, in any call
 * order.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import app.repository.GrowaveRewardsRepository
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.model.response.GrowaveEarnResponse
import com.qualaro.robin.kotlin.data.model.response.GrowaveRewardsResponse
import com.qualaro.robin.kotlin.data.model.response.RedeemPointsResponse

class PointsViewModel(private val repository: GrowaveRewardsRepository) : ViewModel() {

    /**
     * Delivers the customer's points balance as a GrowaveEarnResponse.
     */
    fun fetchPoints(email: String,
                    successBlock: (GrowaveEarnResponse) -> Unit,
                    errorBlock: (Throwable) -> Unit) {
        if (MyApplicationKt.isNetworkAvailable()) {
            // The error handler comes first, the success handler second.
            repository.getPoints(email).execute({ errorBlock(it) }, { successBlock(it) })
        } else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }

    /**
     * The history result has the same GrowaveRewardsResponse type as submitBirthdate's result.
     */
    fun fetchHistory(email: String,
                     successBlock: (GrowaveRewardsResponse) -> Unit,
                     errorBlock: (Throwable) -> Unit) {
        if (MyApplicationKt.isNetworkAvailable()) {
            repository.getHistory(email).execute({ errorBlock(it) }, { successBlock(it) })
        } else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun redeemReward(ruleId: Int, email: String,
                     successBlock: (RedeemPointsResponse) -> Unit,
                     errorBlock: (Throwable) -> Unit
    ){
        if(MyApplicationKt.isNetworkAvailable()){
            repository.redeemReward(ruleId,email).execute({ errorBlock(it) }, { successBlock(it) })
        } else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }

    /**
     * Sends its request through repository.earnPoints with ruleType, yet its result has the
     * RedeemPointsResponse type, like redeemReward.
     */
    fun redeemPoints(email: String, ruleType: String,
                         onRedeemEarnPointsSuccess: (RedeemPointsResponse) -> Unit,
                         errorBlock: (Throwable) -> Unit){
        if(MyApplicationKt.isNetworkAvailable()) {
            repository.earnPoints(email,ruleType).execute(
                { errorBlock(it)}, { onRedeemEarnPointsSuccess(it) }
            )
        } else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }
    /**
     * The birthdate string is passed on as given, with no parsing or format check here.
     */
    fun submitBirthdate(email: String, birthdate: String,
                           successBlock: (GrowaveRewardsResponse) -> Unit,
                           errorBlock: (Throwable) -> Unit) {
        if (MyApplicationKt.isNetworkAvailable()) {
            repository.submitBirthdate(email, birthdate).execute({ errorBlock(it) }, { successBlock(it) })
        } else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }
}
