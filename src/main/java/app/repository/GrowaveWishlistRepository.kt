/*
 * Both operations send the same ProductListRequest to different wishlist endpoints. They return
 * the raw ResponseBody and leave parsing to the caller.
 */
package app.repository

import app.payload.ProductListRequest
import com.qualaro.robin.kotlin.data.network.GrowaveWishListApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody

/** Adds products to and removes them from the customer's Growave wishlist through the backend. */
class GrowaveWishlistRepository(private val growaveWishListApi: GrowaveWishListApi) {
    fun addGrowaveWishlistProduct(request: ProductListRequest): CoroutineTask<ResponseBody> =
        send { growaveWishListApi.growavewishlistaddproduct(request) }

    fun removeGrowaveWishlistProduct(request: ProductListRequest): CoroutineTask<ResponseBody> =
        send { growaveWishListApi.growavewishlistremoveproduct(request) }

    /**
     * The lambda defers the api call until produceResult runs, in a task built with Dispatchers.IO
     * and Dispatchers.Main.
     */
    private fun send(call: () -> Deferred<ResponseBody>): CoroutineTask<ResponseBody> =
        object : CoroutineTask<ResponseBody>(Dispatchers.IO, Dispatchers.Main) {
            override suspend fun produceResult(): ResponseBody = call().await()
        }
}
