/*
 * Checks connectivity once, at call time, before each repository request, then subscribes to the
 * result and routes it to the caller's error or success callback. fetchOrders parses the body into
 * Order objects before handing them on, while reorder passes the body through as it is.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import api.ProductParser
import app.repository.MyOrdersRepository
import com.qualaro.model.Order
import com.qualaro.robin.kotlin.MyApplicationKt
import okhttp3.ResponseBody
import org.json.JSONObject

/**
 * Loads past orders and fetches reorder data through the repository.
 */
class MyOrdersViewModel(
    private val repository: MyOrdersRepository
) : ViewModel() {
    fun fetchOrders(
        appId: String,
        customerId: String,
        onOrdersSuccess: (List<Order>) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        // When offline, fail at once with a fixed message and make no repository call.
        if (MyApplicationKt.isNetworkAvailable()) {
            // This subscribe takes the error callback first and the success callback second; the
            // body must be a JSON object to parse.
            repository.getOrders(appId, customerId)
                .subscribe(
                    { error ->
                        onErrorReturn(error)
                    },
                { responseBody ->
                    onOrdersSuccess(ProductParser.parseOrders(JSONObject(responseBody.string())))
                }
             )
        } else {
            // The same offline text is used in reorder and in StoreDataViewModel.
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun reorder(
        orderId: String,
        onReOrderSuccess: (ResponseBody) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            // The raw response body is handed to the caller unread.
            repository.getReorderList(orderId).subscribe(
                { error ->
                    onErrorReturn(error)
                },
                { response ->
                    onReOrderSuccess(response)
                }
            )
        } else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }
}
