/*
 * Receives either a RazorpayResponse on success or a Throwable.
 */
package app.viewmodel

import com.qualaro.robin.kotlin.data.model.response.RazorpayResponse

interface  PaymentCallback {
    fun onSuccess(razorpayResponse: RazorpayResponse)
    fun onError(throwable: Throwable)
}
