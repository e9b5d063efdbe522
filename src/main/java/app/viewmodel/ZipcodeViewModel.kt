/*
 * Sends zipcode validation requests through the repository when the network is available and hands
 * the raw ResponseBody or the failure to the caller's callbacks. Each started task is recorded in
 * a list, so onCleared can dispose of all of them when the view model ends.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import com.qualaro.robin.kotlin.MyApplicationKt
import app.payload.ZipcodeValidatorRequestBody
import app.repository.ZipcodeValidatorRepository
import com.qualaro.robin.kotlin.utility.CoroutineTask
import okhttp3.ResponseBody

class ZipcodeViewModel constructor(private val repository: ZipcodeValidatorRepository) :
    ViewModel() {
    /** The validations started here, disposed when the view model is cleared. */
    private val validations = mutableListOf<CoroutineTask<ResponseBody>>()

    fun validateZipcode(zipcodeValidatorRequest : ZipcodeValidatorRequestBody,
                           onZipcodeValidatorSuccess: (ResponseBody) -> Unit,
                           onErrorReturn: (Throwable) -> Unit) {
        if(MyApplicationKt.isNetworkAvailable()){
            repository
                .validateZipcode(zipcodeValidatorRequest)
                .also { validations += it }
                .subscribe(
                { onErrorReturn.invoke(it) },
                { response -> onZipcodeValidatorSuccess.invoke(response) }
            )
        }else{
            onErrorReturn.invoke(Throwable("NO INTERNET CONNECTION"))
        }
    }

    override fun onCleared() = validations.forEach { it.dispose() }
}
