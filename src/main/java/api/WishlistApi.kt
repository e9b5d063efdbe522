/*
 * Adds or removes one product on the signed-in customer's Growave wishlist. Both public calls
 * build the same request in send and differ only in the repository method handed to it. The
 * repository and its Retrofit service are made on first use and then shared.
 */
package api

import app.network.ApiClientFactory
import app.payload.CartProduct
import app.payload.ProductListRequest
import app.repository.GrowaveWishlistRepository
import com.qualaro.model.AppConstants
import com.qualaro.model.User2
import com.qualaro.robin.kotlin.data.network.GrowaveWishListApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import okhttp3.ResponseBody

/** The signed-in customer's Growave wishlist on the backend, one product (and variant, if given) at a time. */
object WishlistApi {
    /**
     * The callback carries only the outcome; neither the error nor the answer body is passed on.
     */
    interface WishlistCallback {
        fun failure()
        fun success()
    }

    private val repository by lazy { GrowaveWishlistRepository(ApiClientFactory.retrofit.create(GrowaveWishListApi::class.java)) }

    fun addToWishlist(productId: String, variantId: String?, callback: WishlistCallback) =
        send(productId, variantId, callback, repository::addGrowaveWishlistProduct)

    fun removeFromWishlist(productId: String, variantId: String?, callback: WishlistCallback) =
        send(productId, variantId, callback, repository::removeGrowaveWishlistProduct)

    private fun send(productId: String, variantId: String?, callback: WishlistCallback, call: (ProductListRequest) -> CoroutineTask<ResponseBody>) {
        val request = ProductListRequest().apply {
            // With nobody signed in, the email is null and the request is still sent.
            email = User2.getCurrentUser()?.email
            appid = AppConstants.APP_ID
            products = arrayListOf(CartProduct().also { product ->
                product.productId = productId
                // A null variantId leaves CartProduct's own default in place.
                variantId?.let { product.variantId = it }
            })
        }
        call(request).execute({ callback.failure() }) { callback.success() }
    }
}
