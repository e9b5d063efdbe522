/*
 * Wraps two repository requests, one for reordering and one for product availability, and checks
 * the network before each. Results and failures go only to the caller's callbacks, and the view
 * model keeps no state. When offline, the error callback gets a "NO INTERNET CONNECTION" Throwable
 * and the repository is not called.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import app.repository.ReOrderRepository
import com.qualaro.robin.kotlin.MyApplicationKt
import okhttp3.ResponseBody
import org.json.JSONObject

class OrderViewModel(private val repository: ReOrderRepository) : ViewModel(){

    fun reorder(
        orderId: String,
        onReOrderSuccess: (ResponseBody) -> Unit,
        onErrorReturn: (Throwable?) -> Unit
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            // The error lambda is passed to execute before the success lambda, and the same order
            // is used in the availability request.
            repository.getReOrderList(orderId)
                .execute({ onErrorReturn(it) }, { onReOrderSuccess(it) })
        } else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun postRequest(
        url: String,
        order: JSONObject,
        onAvailSuccess: (ResponseBody) -> Unit,
        onErrorReturn: (Throwable?) -> Unit
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            repository.getAvailableProduct(url, order)
                .execute({ onErrorReturn(it) }, { onAvailSuccess(it) })
        } else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }

}
