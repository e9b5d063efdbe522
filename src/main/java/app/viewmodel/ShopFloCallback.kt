/*
 * A callback pair that delivers either a parsed CartResponse or the failure that stopped it.
 */
package app.viewmodel

import com.qualaro.robin.kotlin.data.model.response.CartResponse

interface ShopFloCallback {
    fun onSuccess(shopFloOCCResponse: CartResponse)
    fun onError(throwable: Throwable)
}
