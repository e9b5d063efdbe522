/*
 * Wraps delivery and discount network calls for the UI, each one guarded by a connectivity check
 * before it reaches CartRepository. If MyApplicationKt reports no network, the error path receives
 * a Throwable with the message "NO INTERNET CONNECTION" and the repository is never called.
 * Otherwise the repository call is started with execute, and its onError and onSuccess handlers
 * pass results straight to the caller's callbacks. The view model keeps no state of its own, so
 * the methods can be called in any order.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import app.coupon.StackDiscountRequest
import app.delivery.PrivateDeliveryResponse
import app.payload.CustomDeliveryCheckoutData
import app.payload.CustomDeliveryRequest
import app.payload.RouteProductRequest
import com.qualaro.robin.kotlin.MyApplicationKt
import discount.DiscountResponse
import app.repository.CartRepository
import okhttp3.ResponseBody

/**
 * The repository is the only dependency and nothing is cached between calls, so each result
 * reaches only the callbacks passed to that call.
 */
class DeliveryViewModel(private val repository: CartRepository) : ViewModel() {

    fun submitCustomDelivery(
        customDeliveryRequest: CustomDeliveryRequest,
        onGetCustomDeliverySuccess: (ResponseBody) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            repository.getCustomDelivery(customDeliveryRequest)
                .execute(
                    onError = { onErrorReturn.invoke(it) },
                    onSuccess = { onGetCustomDeliverySuccess.invoke(it) }
                )
        } else {
            onErrorReturn.invoke(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun fetchPrivateDelivery(
        appId:String,  serviceOption:String,
        onPrivateDeliverySuccess: (PrivateDeliveryResponse) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            repository.getPrivateDeliverySlots(appId, serviceOption)
                .execute(
                    onError = { onErrorReturn.invoke(it) },
                    onSuccess = { onPrivateDeliverySuccess.invoke(it) }
                )
        } else {
            onErrorReturn.invoke(Throwable("NO INTERNET CONNECTION"))
        }
    }

    /**
     * Unlike the other methods, this one reports through a single ResponseCallback object, calling
     * its onError or onSuccess instead of two separate lambdas.
     */
    fun fetchRoute(
        appId :String, routeProductRequest: RouteProductRequest,
        routeResponse: ResponseCallback
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            repository.getRouteProduct(appId,routeProductRequest)
                .execute(
                    onError = { routeResponse.onError(it) },
                    onSuccess = { routeResponse.onSuccess(it)}
                )
        } else {
            routeResponse.onError(Throwable("NO INTERNET CONNECTION"))
        }
    }

    /**
     * Sends the checkout data to the repository's validation call and passes the raw ResponseBody
     * on unparsed, so reading and parsing it is left to the caller.
     */
    fun submitCustomDeliveryCheckout(
        customDeliveryCheckoutData: CustomDeliveryCheckoutData,
        onGetCustomDeliverySuccess: (ResponseBody) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            repository.validateCustomDelivery(customDeliveryCheckoutData)
                .execute(
                    onError = {
                        onErrorReturn.invoke(it)
                    },
                    onSuccess = {
                        onGetCustomDeliverySuccess.invoke(it)
                    }
                )
        } else {
            onErrorReturn.invoke(Throwable("NO INTERNET CONNECTION"))
        }
    }

    /**
     * Asks the repository to validate stacked discounts for the given appid and hands the typed
     * DiscountResponse to the success callback.
     */
    fun fetchStackDiscount(
        appid:String, stackDiscountRequest: StackDiscountRequest,
        onStackDiscountSuccess: (DiscountResponse) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            repository.validateStackDiscount(appid,stackDiscountRequest)
                .execute(
                    onError = { onErrorReturn.invoke(it) },
                    onSuccess = { onStackDiscountSuccess.invoke(it)}
                )
        } else {
            onErrorReturn.invoke(Throwable("NO INTERNET CONNECTION"))
        }
    }


}
