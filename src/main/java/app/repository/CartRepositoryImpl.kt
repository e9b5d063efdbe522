/*
 * Implements CartRepository over one CartApi. Each method wraps a single API call in a new
 * CoroutineTask built with Dispatchers.Default and Dispatchers.Main, and that task's produceResult
 * awaits the Deferred returned by the API. Arguments are captured when a method is called, but
 * nothing reaches the network until produceResult runs. Slot validation is handed to
 * CartDeliveryValidationCall, which reads the public cartApi back through this object.
 */
package app.repository

import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.network.CartApi
import com.qualaro.robin.kotlin.utility.AppUtils
import com.qualaro.robin.kotlin.utility.CoroutineTask
import com.qualaro.utils.TranslationUtils
import app.coupon.StackDiscountRequest
import app.delivery.PrivateDeliveryResponse
import app.payload.CustomDeliveryCheckoutData
import app.payload.CustomDeliveryRequest
import app.payload.RouteProductRequest
import discount.DiscountResponse
import kotlinx.coroutines.Dispatchers
import okhttp3.ResponseBody

class CartRepositoryImpl(
    val cartApi: CartApi
) : CartRepository {

    override fun getRouteProduct(
        appId: String,
        routeProductRequest: RouteProductRequest
    ): CoroutineTask<ResponseBody> {
        return object : CoroutineTask<ResponseBody>(
            Dispatchers.Default, Dispatchers.Main
        ) {
            override suspend fun produceResult(): ResponseBody {
                // shopifyMarketsEnabled is checked when the task runs, not when getRouteProduct is
                // called. If it is true, the market country is sent as the third argument;
                // otherwise null is sent.
                return cartApi.getRouteProductAsync(appId,routeProductRequest,if(AppConfig.shopifyMarketsEnabled)AppUtils.helpers.getMarketCountry() else null).await()
            }
        }

    }


    override fun getPrivateDeliverySlots(
        appId:String,
        serviceOption: String
    ): CoroutineTask<PrivateDeliveryResponse> {
        return object : CoroutineTask<PrivateDeliveryResponse>(
            Dispatchers.Default, Dispatchers.Main
        ) {
            override suspend fun produceResult(): PrivateDeliveryResponse {
                // The language is read when the task runs, not when getPrivateDeliverySlots is called.
                return cartApi.getPrivateDelivertSlotsAsync(
                    appId,
                    serviceOption,
                    TranslationUtils.currentLanguage()
                ).await()
            }
        }

    }

    override fun getCustomDelivery(customDeliveryRequest: CustomDeliveryRequest): CoroutineTask<ResponseBody> {
        return object : CoroutineTask<ResponseBody>(
            Dispatchers.Default, Dispatchers.Main
        ) {
            override suspend fun produceResult(): ResponseBody {
                // Only methodName is taken from the request. The app id comes from
                // AppConstants.APP_ID, not from the caller.
                return cartApi.getCustomDeliveryAsync(
                    AppConstants.APP_ID,
                    customDeliveryRequest.methodName
                ).await()
            }
        }

    }

    override fun validateCustomDelivery(customDeliveryCheckoutData: CustomDeliveryCheckoutData): CoroutineTask<ResponseBody> {
        // Passing this repository lets the validation call reach cartApi. The dispatchers match
        // those used by every other task in this class.
        return CartDeliveryValidationCall(
            customDeliveryCheckoutData,
            this,
            Dispatchers.Default,
            Dispatchers.Main
        )
    }

    override fun validateStackDiscount(appid: String,stackDiscountRequest: StackDiscountRequest): CoroutineTask<DiscountResponse> {
        return object : CoroutineTask<DiscountResponse>(
            Dispatchers.Default, Dispatchers.Main
        ) {
            override suspend fun produceResult(): DiscountResponse {
                // The request object is sent unchanged, together with the appid supplied by the
                // caller.
                return cartApi.validateStackDiscountCoupon(appid, stackDiscountRequest).await()
            }
        }
    }
}
