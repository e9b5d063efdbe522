/*
 * Guards RewardsRepository's store-credit calls with a network check. When offline, onErrorReturn
 * gets a "NO INTERNET CONNECTION" Throwable and no request starts. fetchRewards returns a parsed
 * StoreCreditResponse. fetchStoreCredits sends a RetrieveStoreCreditRequest and returns the raw
 * ResponseBody.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import app.payload.RetrieveStoreCreditRequest
import app.repository.RewardsRepository
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.model.response.StoreCreditResponse
import okhttp3.ResponseBody

class RewardsViewModel(private val repository: RewardsRepository) : ViewModel() {
    fun fetchRewards(
        appId: String,
        customerID: String,
        onSuccessResponce: (StoreCreditResponse) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            // The error handler comes first, the success handler second.
            repository.getStoreCredits(appId, customerID)
                .execute({ onErrorReturn(it) },
                    { onSuccessResponce(it) })
        } else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }

    /**
     * Unlike fetchRewards, this method does not parse the result, so the caller must read the
     * ResponseBody itself.
     */
    fun fetchStoreCredits(
        appId: String,
        customerID: String,
        rewardsRetriveStoreCredits: RetrieveStoreCreditRequest,
        onSuccessResponce: (ResponseBody) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        // This if/else has no braces, so the whole chained call down to execute forms the if
        // branch.
        if (MyApplicationKt.isNetworkAvailable())
            repository.retriveStoreCredit(appId, customerID, rewardsRetriveStoreCredits)
                .execute({ onErrorReturn(it) },
                    { onSuccessResponce(it) })
        else onErrorReturn(Throwable("NO INTERNET CONNECTION"))
    }
}
