/*
 * Declares the cart's network operations, and each one returns a CoroutineTask that the caller
 * must run. A companion factory builds CartRepositoryImpl from a loosely typed argument list. The
 * factory checks the type of index 1 only, so index 0 may hold anything, but it must still be
 * present.
 */
package app.repository

import app.coupon.StackDiscountRequest
import app.delivery.PrivateDeliveryResponse
import app.factory.ServiceFactory
import app.payload.CustomDeliveryCheckoutData
import app.payload.CustomDeliveryRequest
import app.payload.RouteProductRequest
import com.qualaro.robin.kotlin.data.network.CartApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import discount.DiscountResponse
import okhttp3.ResponseBody

interface CartRepository {
    companion object : ServiceFactory<CartRepository>() {


        // Only args[1] (CartApi) is used
        override fun create(vararg args: Any?): CartRepository {
            try {
                // An argument list with fewer than two entries throws an index exception here. The
                // catch below turns that exception into a RuntimeException as well.
                if (args[1] !is CartApi) {
                    throw IllegalArgumentException("args[1] must be a CartRepository")
                } else {

                    val cartApi = args[1] as CartApi
                    return CartRepositoryImpl(cartApi)
                }
            } catch (e: Exception) {
                // Every failure, including the type check above, is rethrown as a RuntimeException
                // that carries only the message text. The original exception type and cause are
                // dropped.
                throw RuntimeException(e.message.toString())
            }
        }
    }

    fun getRouteProduct(
        appId:String,
        routeProductRequest: RouteProductRequest
    ): CoroutineTask<ResponseBody>
    fun getPrivateDeliverySlots(
        appId:String,
        serviceOption: String
    ): CoroutineTask<PrivateDeliveryResponse>
    fun getCustomDelivery(
        customDeliveryRequest: CustomDeliveryRequest
    ): CoroutineTask<ResponseBody>
    fun validateCustomDelivery(
        customDeliveryCheckoutData: CustomDeliveryCheckoutData
    ): CoroutineTask<ResponseBody>
    fun validateStackDiscount(appid: String,stackDiscountRequest: StackDiscountRequest):  CoroutineTask<DiscountResponse>



}
