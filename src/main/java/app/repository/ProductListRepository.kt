/*
 * Declares product listing operations. Most return a raw ResponseBody, while subscribeToKeyword
 * returns a MessageResponse. The companion factory builds ProductListRepositoryImpl from a
 * ProductListApi, its only required argument.
 */
package app.repository

import app.payload.PostsRequest
import com.qualaro.robin.kotlin.data.model.response.MessageResponse
import com.qualaro.robin.kotlin.data.network.ProductListApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import app.factory.ServiceFactory
import okhttp3.ResponseBody

interface ProductListRepository {

    companion object ProductListRepositoryFactory : ServiceFactory<ProductListRepository>() {

        override fun create(vararg args: Any?): ProductListRepository {
            try {
                // Unlike the other factories, this one reads the api from args[0] and expects no
                // Context. A value that is not a ProductListApi, or a null, fails the cast.
                val productListApi = args[0] as? ProductListApi ?: throw IllegalArgumentException("args[1] must be a ProductListRepository")
                return ProductListRepositoryImpl(productListApi)
            } catch (e: Exception) {
                throw RuntimeException(e.message.toString())
            }
        }
    }

    fun getProductDetails(productId: String): CoroutineTask<ResponseBody>

    fun getCollectionProducts(collectionId: String): CoroutineTask<ResponseBody>

    fun subscribeToKeyword(keyword: String, email: String): CoroutineTask<MessageResponse>

    /**
     * This is the only method here that takes the app id and a page number from the caller.
     */
    fun getProductList(appId : String, pageNo: Int, request: PostsRequest) : CoroutineTask<ResponseBody>



}
