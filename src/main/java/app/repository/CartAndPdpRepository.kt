/*
 * Declares the contract for a checkout submission and a Razorpay payment call. It also holds a
 * factory that builds the implementation from a Context and a CartAndPdpApiCall.
 */
package app.repository

import android.content.Context
import app.payload.ShopFloCheckoutRequest
import app.payload.RazorpayRequestBody
import com.qualaro.robin.kotlin.data.model.response.CartResponse
import com.qualaro.robin.kotlin.data.model.response.RazorpayResponse
import com.qualaro.robin.kotlin.data.network.CartAndPdpApiCall
import com.qualaro.robin.kotlin.utility.CoroutineTask
import app.factory.ServiceFactory

interface CartAndPdpRepository {

    /**
     * Yields a CartResponse for the given checkout request; this call takes neither a URL nor an
     * app id.
     */
    fun submitOccRequest(shopFloOCCRequestBody: ShopFloCheckoutRequest): CoroutineTask<CartResponse>

    /**
     * Takes the endpoint URL and the app id explicitly from the caller, along with the request
     * body.
     */
    fun razorpayPayment(url: String, appId: String, razorpayRequestBody: RazorpayRequestBody): CoroutineTask<RazorpayResponse>

    companion object Factory : ServiceFactory<CartAndPdpRepository>() {

        // Checks that args[0] is a Context and args[1] a CartAndPdpApiCall, then builds a
        // CartAndPdpRepositoryImpl from them. Any failure becomes a RuntimeException that keeps only
        // the message.
        override fun create(vararg args: Any?): CartAndPdpRepository {
            try {
                val context = args[0]
                if (context !is Context) throw IllegalArgumentException("args[0] must be a Context")
                val cartAndPdpApiCall = args[1]
                if (cartAndPdpApiCall !is CartAndPdpApiCall) throw IllegalArgumentException("args[1] must be a ClientRepository")
                return CartAndPdpRepositoryImpl(context, cartAndPdpApiCall)
            } catch (e: Exception) {
                // A null message becomes the literal text "null" through toString. For example, an
                // exception thrown without a message is rethrown as RuntimeException("null").
                throw RuntimeException(e.message.toString())
            }
        }
    }


}
