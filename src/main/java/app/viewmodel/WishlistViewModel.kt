/*
 * Adds a product to the wishlist through GrowaveWishlistRepository, using the same network guard
 * as the other view models. When offline, onErrorReturn gets a "NO INTERNET CONNECTION" Throwable
 * and no request is made.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import app.payload.ProductListRequest
import app.repository.GrowaveWishlistRepository
import com.qualaro.robin.kotlin.MyApplicationKt
import okhttp3.ResponseBody

class WishlistViewModel(private val repository: GrowaveWishlistRepository): ViewModel() {
    /**
     * On success, the caller receives the raw ResponseBody and must parse it.
     */
    fun addToWishlist(addProductRequestBody: ProductListRequest,
                      onAddProductInWishlistSuccess: (ResponseBody) -> Unit,
                      onErrorReturn: (Throwable) -> Unit) {
        if (MyApplicationKt.isNetworkAvailable()) {
            // The error handler comes first, the success handler second.
            repository.addGrowaveWishlistProduct(addProductRequestBody)
                .execute({onErrorReturn(it)}, {onAddProductInWishlistSuccess(it)})
        } else onErrorReturn(Throwable("NO INTERNET CONNECTION"))
    }
}
