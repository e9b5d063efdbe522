/*
 * Fetches orders and a QR code from MyAccountRepository and hands the results to caller-supplied
 * callbacks. getOrders turns the raw response body into Order objects through ProductParser, while
 * getQrCode passes its typed response straight through.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import api.ProductParser
import app.repository.MyAccountRepository
import com.qualaro.model.Order
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.model.response.QrCodeResponse
import org.json.JSONObject

class OrdersViewModel constructor(private val repository: MyAccountRepository) : ViewModel() {

    fun getOrders(
        onGetOrderSuccess: (List<Order>) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        // Only exceptions thrown before getOrders returns are caught and logged with logThrowable.
        // In that case neither callback is invoked.
        try {
            if (MyApplicationKt.isNetworkAvailable()) {
                repository.getOrders()
                    .execute(
                        { onErrorReturn(it) },
                        {
                            // The whole body is read as one JSON object and handed to
                            // ProductParser.
                            val responseObject = JSONObject(it.string())
                            val orders = ProductParser.parseOrders(responseObject)
                            onGetOrderSuccess(orders)
                        }

                    )
            } else {
                onErrorReturn(Throwable("NO INTERNET CONNECTION"))
            }
        } catch (e: Exception) {
            MyApplicationKt.logThrowable(e, true)
        }
    }
    /**
     * Unlike getOrders, there is no connectivity check and no try guard here. Both the result and
     * any failure go straight to the given callbacks.
     */
    fun getQrCode(onQrCodeSuccess: (QrCodeResponse) -> Unit, onErrorReturn: (Throwable) -> Unit){
        repository.getQrCode()
            .execute(
                { onErrorReturn(it) },
                { onQrCodeSuccess(it) }
            )
    }
}
