/*
 * Wraps two cart api calls in CoroutineTask objects. The api method is called only inside
 * produceResult, so building a task sends nothing. Each produceResult awaits the call's Deferred,
 * so a failed request surfaces as the exception await throws.
 */
package app.repository

import android.content.Context
import app.payload.RazorpayRequestBody
import app.payload.ShopFloCheckoutRequest
import com.qualaro.robin.kotlin.data.model.response.CartResponse
import com.qualaro.robin.kotlin.data.model.response.RazorpayResponse
import com.qualaro.robin.kotlin.data.network.CartAndPdpApiCall
import com.qualaro.robin.kotlin.utility.CoroutineTask
import kotlinx.coroutines.Dispatchers

/**
 * context is a plain constructor parameter, not a property, so instances keep no reference to it.
 */
class CartAndPdpRepositoryImpl(
    context: Context,
    private val cartAndPdpApiCall: CartAndPdpApiCall
) : CartAndPdpRepository {

    /**
     * Posts the ShopFlo one-click checkout body and yields the cart response.
     */
    override fun submitOccRequest(shopFloOCCRequestBody: ShopFloCheckoutRequest): CoroutineTask<CartResponse> {
        return object : CoroutineTask<CartResponse>(
            Dispatchers.Default, Dispatchers.Main
        ) {
            override suspend fun produceResult(): CartResponse {
                // await suspends until the response arrives.
                return cartAndPdpApiCall.postShopFlowOCCAsync(shopFloOCCRequestBody).await()
            }
        }

    }

    /**
     * url is passed straight to the api call, so the caller supplies the endpoint along with the
     * app id.
     */
    override fun razorpayPayment(
        url: String,
        appId: String,
        razorpayRequestBody: RazorpayRequestBody
    ): CoroutineTask<RazorpayResponse> {
        // Uses CoroutineTask's default dispatchers, unlike submitOccRequest, which passes Default
        // and Main explicitly.
        return object : CoroutineTask<RazorpayResponse>() {
            override suspend fun produceResult(): RazorpayResponse {
                return cartAndPdpApiCall.initRazorpayAsync(url, appId, razorpayRequestBody).await()
            }
        }

    }
}
