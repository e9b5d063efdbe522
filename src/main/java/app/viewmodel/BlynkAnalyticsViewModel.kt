/*
 * Four methods each send one analytics request through the repository, but only when the network
 * check passes. When offline, they pass a "NO INTERNET CONNECTION" Throwable to the error callback
 * instead. Results come back through execute, whose first lambda forwards failures to
 * onErrorReturn and whose second forwards the ResponseBody to onSuccessResponce. Any exception
 * raised inside the try block is printed and not passed to onErrorReturn. No state is kept between
 * calls.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import app.repository.BlynkAnalyticsRepository
import com.qualaro.robin.kotlin.MyApplicationKt
import app.analytics.AnalyticsCheckoutClickedRequest
import app.analytics.AnalyticsMakePaymentRequest
import app.analytics.AnalyticsRemoveCartRequest
import app.analytics.AnalyticsRequest
import okhttp3.ResponseBody

class BlynkAnalyticsViewModel (private val repository :BlynkAnalyticsRepository) : ViewModel() {

    /**
     * Sends a generic AnalyticsRequest to the given url; the other track methods repeat this
     * check, send and callback pattern with their own request types.
     */
    fun trackAnalytics(
        url: String,
        blynkAnalyticsRequest: AnalyticsRequest,
        onSuccessResponce: (ResponseBody) -> Unit,
        onErrorReturn: (Throwable) -> Unit,
    ) {

        try {
            // The repository is only called when this check passes, so when offline no request is
            // attempted and the caller still gets an error callback.
            if (MyApplicationKt.isNetworkAvailable()) {
                repository.sendAnalytics(url, blynkAnalyticsRequest)
                    .execute({
                        onErrorReturn(it)
                    }, {
                        onSuccessResponce(it)
                    })
            } else {
                onErrorReturn(Throwable("NO INTERNET CONNECTION"))
            }
        }catch (e:Exception){
            // An exception that escapes to here reaches the caller only as a printed stack trace,
            // not through either callback.
            e.printStackTrace()
        }


    }

    /**
     * Same flow as trackAnalytics, routed through repository.checkoutClicked.
     */
    fun trackCheckoutClicked(
        url: String,
        blynkAnalyticsCheckoutClicked: AnalyticsCheckoutClickedRequest,
        onSuccessResponce: (ResponseBody) -> Unit,
        onErrorReturn: (Throwable) -> Unit,
    ) {
        try {
            if (MyApplicationKt.isNetworkAvailable()) {
                repository.checkoutClicked(url, blynkAnalyticsCheckoutClicked)
                    .execute({
                        onErrorReturn(it)
                    }, {
                        onSuccessResponce(it)
                    })
            } else {
                onErrorReturn(Throwable("NO INTERNET CONNECTION"))
            }

        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    /**
     * Same flow as trackAnalytics, routed through repository.makePayment.
     */
    fun trackMakePayment(
        url: String,
        blynkAnalyticsMakePayment: AnalyticsMakePaymentRequest,
        onSuccessResponce: (ResponseBody) -> Unit,
        onErrorReturn: (Throwable) -> Unit,
    ) {
        try {
            if (MyApplicationKt.isNetworkAvailable()) {
                repository.makePayment(url, blynkAnalyticsMakePayment)
                    .execute({
                        onErrorReturn(it)
                    }, {
                        onSuccessResponce(it)
                    })
            } else {
                onErrorReturn(Throwable("NO INTERNET CONNECTION"))
            }

        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    /**
     * Same flow as trackAnalytics, routed through repository.removeFromCart.
     */
    fun trackRemoveFromCart(
        url: String,
        blynkAnalyticsRemoveCartRequest: AnalyticsRemoveCartRequest,
        onSuccessResponce: (ResponseBody) -> Unit,
        onErrorReturn: (Throwable) -> Unit,
    ) {
        try {
            if (MyApplicationKt.isNetworkAvailable()) {
                repository.removeFromCart(url, blynkAnalyticsRemoveCartRequest)
                    .execute({
                        onErrorReturn(it)
                    }, {
                        onSuccessResponce(it)
                    })
            } else {
                onErrorReturn(Throwable("NO INTERNET CONNECTION"))
            }

        }catch (e:Exception){
            e.printStackTrace()
        }

    }
}
