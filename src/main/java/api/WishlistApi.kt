package api

import app.network.ApiClientFactory
import app.payload.CartProduct
import app.payload.ProductListRequest
import com.qualaro.model.AppConstants
import com.qualaro.model.User2
import com.qualaro.robin.kotlin.data.network.GrowaveWishListApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import il.a1_2
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody

/** The signed-in customer's Growave wishlist on the backend, one product (and variant, if given) at a time. */
object WishlistApi {
    interface WishlistCallback {
        fun failure()
        fun success()
    }

    private val api by lazy { ApiClientFactory.retrofit.create(GrowaveWishListApi::class.java) }

    fun addToWishlist(productId: String, variantId: String?, callback: WishlistCallback) =
        send(productId, variantId, callback) { api.growavewishlistaddproduct(it) }

    fun removeFromWishlist(productId: String, variantId: String?, callback: WishlistCallback) =
        send(productId, variantId, callback) { api.growavewishlistremoveproduct(it) }

    private fun send(productId: String, variantId: String?, callback: WishlistCallback, call: (ProductListRequest) -> Deferred<ResponseBody>) {
        val request = ProductListRequest().apply {
            email = User2.getCurrentUser()?.email
            appid = AppConstants.APP_ID
            products = arrayListOf(CartProduct().also { product ->
                product.productId = productId
                variantId?.let { product.variantId = it }
            })
        }
        object : CoroutineTask<ResponseBody>(a1_2.a(), a1_2.c()) {
            override suspend fun produceResult(): ResponseBody = call(request).await()
        }.execute({ callback.failure() }) { callback.success() }
    }
}
