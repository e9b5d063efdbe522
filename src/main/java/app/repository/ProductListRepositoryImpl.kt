/*
 * Each method wraps an api call in a CoroutineTask built by task with CoroutineTask's default
 * dispatchers. App id, market and language are read when the task runs. getProductList picks one
 * of four fetch endpoints by the request's type and passes them all the same arguments.
 */
package app.repository

import app.payload.PostsRequest
import app.payload.SubscribeProductRequest
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.model.response.MessageResponse
import com.qualaro.robin.kotlin.data.network.ProductListApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import com.qualaro.utils.TranslationUtils
import listing.ProductListApiType
import okhttp3.ResponseBody

class ProductListRepositoryImpl(private val api: ProductListApi) : ProductListRepository {

    /**
     * call is a suspend lambda, so produceResult can await inside it directly.
     */
    private fun <R> task(call: suspend () -> R) = object : CoroutineTask<R>() {
        override suspend fun produceResult(): R = call()
    }

    /**
     * Passes AppConfig.marketCountry as is, unlike getProductList, which turns an empty one into
     * null.
     */
    override fun getProductDetails(productId: String): CoroutineTask<ResponseBody> =
        task { api.getShopifyProductForVariantBottomAsync(AppConstants.APP_ID, productId, AppConfig.marketCountry).await() }

    override fun getCollectionProducts(collectionId: String): CoroutineTask<ResponseBody> =
        task { api.getCollectionUrlAsync(AppConstants.APP_ID, collectionId, AppConfig.marketCountry).await() }

    /**
     * The literal "keyword" is sent alongside the request body and the app id.
     */
    override fun subscribeToKeyword(keyword: String, email: String): CoroutineTask<MessageResponse> =
        task { api.subscribeProductAsync(SubscribeProductRequest(keyword, email), AppConstants.APP_ID, "keyword").await() }

    override fun getProductList(appId: String, pageNo: Int, request: PostsRequest): CoroutineTask<ResponseBody> = task {
        val language = TranslationUtils.currentLanguage()
        // An empty filter, device id or market becomes null here; non-empty values pass through
        // unchanged.
        val filter = request.filter.ifEmpty { null }
        val deviceId = AppConfig.deviceId.ifEmpty { null }
        val market = AppConfig.marketCountry.ifEmpty { null }
        // The cursor is always AppConstants.EMPTY_STRING here; paging goes by pageNo.
        val cursor = AppConstants.EMPTY_STRING
        // The when covers every ProductListApiType without an else, so a new type won't compile
        // until it gets a branch. The chosen Deferred is awaited once below.
        when (request.type) {
            ProductListApiType.BY_COLLECTION_ID -> api.fetchProductsByCollectionIdAsync(appId, language, request.query, pageNo, request.sortBy, filter, cursor, deviceId, market)
            ProductListApiType.BY_HANDLE -> api.fetchProductsByHandleAsync(appId, language, request.query, pageNo, request.sortBy, filter, cursor, deviceId, market)
            ProductListApiType.BY_VENDOR -> api.fetchProductsByVendorIdAsync(appId, language, request.query, pageNo, request.sortBy, filter, cursor, deviceId, market)
            ProductListApiType.BY_SEARCH_STRING -> api.fetchProductsSearchStringAsync(appId, language, request.query, pageNo, request.sortBy, filter, cursor, deviceId, market = market)
        }.await()
    }
}
