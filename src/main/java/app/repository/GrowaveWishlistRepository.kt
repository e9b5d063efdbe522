package app.repository

import app.payload.ProductListRequest
import com.qualaro.robin.kotlin.data.network.GrowaveWishListApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import il.a1_2
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody

/** Adds products to and removes them from the customer's Growave wishlist through the backend. */
class GrowaveWishlistRepository(private val growaveWishListApi: GrowaveWishListApi) {
    fun addGrowaveWishlistProduct(request: ProductListRequest): CoroutineTask<ResponseBody> =
        send { growaveWishListApi.growavewishlistaddproduct(request) }

    fun removeGrowaveWishlistProduct(request: ProductListRequest): CoroutineTask<ResponseBody> =
        send { growaveWishListApi.growavewishlistremoveproduct(request) }

    private fun send(call: () -> Deferred<ResponseBody>): CoroutineTask<ResponseBody> =
        object : CoroutineTask<ResponseBody>(a1_2.a(), a1_2.c()) {
            override suspend fun produceResult(): ResponseBody = call().await()
        }
}
