/*
 * Retrofit calls that list products from the v3 products path by collection, handle, vendor or
 * search text, plus a keyword subscription and two single-item lookups. The four list calls share
 * paging by page number and cursor, a sort key, and optional filter, device id and market. Each
 * call returns a Deferred that callers await and parse.
 */
package com.qualaro.robin.kotlin.data.network

import app.payload.SubscribeProductRequest
import com.qualaro.robin.kotlin.data.model.response.MessageResponse
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ProductListApi {
    /**
     * The request goes as the body, with appid and type in the query. The reply is parsed into
     * MessageResponse.
     */
    @POST("/api/v4/addkeywords")
    fun subscribeProductAsync(
        @Body subscribeProductRequest: SubscribeProductRequest,
        @Query("appid") appId: String,
        @Query("type") type: String
    ): Deferred<MessageResponse>

    /**
     * Nullable parameters default to null, and Retrofit leaves a null Query out of the URL, so
     * callers can skip filter, deviceid and market. Page and cursor are always sent, and an empty
     * cursor still appears as "cursor=".
     */
    @GET("/api/v3/products?")
    fun fetchProductsByCollectionIdAsync(
        @Query("appid") appId: String,
        @Query("language_code") languageCode: String,
        @Query("collectionid") collectionid: String,
        @Query("page") page: Int,
        @Query("sort") sort: String,
        @Query("filter") filter: String? = null,
        @Query("cursor") cursor: String,
        @Query("deviceid") deviceId: String? = null,
        @Query("market") market: String? = null
    ): Deferred<ResponseBody>

    /**
     * Selects by handle instead of collectionid. The other parameters are the same as the
     * collection call.
     */
    @GET("/api/v3/products?")
    fun fetchProductsByHandleAsync(
        @Query("appid") appId: String,
        @Query("language_code") languageCode: String,
        @Query("handle") handle: String,
        @Query("page") page: Int,
        @Query("sort") sort: String,
        @Query("filter") filter: String? = null,
        @Query("cursor") cursor: String,
        @Query("deviceid") deviceId: String? = null,
        @Query("market") market: String? = null
    ): Deferred<ResponseBody>

    /**
     * Selects by vendor name, with the same paging and optional parameters.
     */
    @GET("/api/v3/products?")
    fun fetchProductsByVendorIdAsync(
        @Query("appid") appId: String,
        @Query("language_code") languageCode: String,
        @Query("vendor") vendor: String,
        @Query("page") page: Int,
        @Query("sort") sort: String,
        @Query("filter") filter: String? = null,
        @Query("cursor") cursor: String,
        @Query("deviceid") deviceId: String? = null,
        @Query("market") market: String? = null
    ): Deferred<ResponseBody>

    /**
     * The search text goes in q. suggestion_call is added only when it is not null, so omitting it
     * sends no flag.
     */
    @GET("/api/v3/products?")
    fun fetchProductsSearchStringAsync(
        @Query("appid") appId: String,
        @Query("language_code") languageCode: String,
        @Query("q") searchString: String,
        @Query("page") page: Int,
        @Query("sort") sort: String,
        @Query("filter") filter: String? = null,
        @Query("cursor") cursor: String,
        @Query("deviceid") deviceId: String? = null,
        @Query("suggestion_call") suggestionCall: Boolean? = null,
        @Query("market") market: String? = null
    ): Deferred<ResponseBody>

    /**
     * Looks up by id on the same products path, with no paging and no language code. Market is
     * required here.
     */
    @GET("/api/v3/products?")
    fun getCollectionUrlAsync(
        @Query("appid") appId: String,
        @Query("id") collectionId: String,
        @Query("market") market: String
    ): Deferred<ResponseBody>

    /**
     * Reads one product by productid from a separate path, and market is required.
     */
    @GET("/api/shopifyProduct")
    fun getShopifyProductForVariantBottomAsync(
        @Query("appid") appId: String,
        @Query("productid") productId: String,
        @Query("market") market: String
    ): Deferred<ResponseBody>
}
