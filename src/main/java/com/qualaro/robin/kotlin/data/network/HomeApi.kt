package com.qualaro.robin.kotlin.data.network

import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Every storedata call sends appid, language_code, deploy_env and market, and the v3 variants add
 * a page number. This one also sends launchType.
 */
interface HomeApi {

    // for splash screen launch type
    @GET("/api/v3/storedata?")
    fun getSplashStoreDetailsPagination(
        @Query("appid") appId: String,
        @Query("version") version: String,
        @Query("language_code") languageCode: String,
        @Query("launchType") launchType: String,
        @Query("page") page: Int,
        @Query("deploy_env") deployEnv: String,
        @Query("market") market: String
    ): Deferred<ResponseBody>

    /**
     * Same as the splash paginated call, but it also sends campaignId.
     */
    @GET("/api/v3/storedata?")
    fun getSplashStoreDetailsPageWithCampaingId(
        @Query("appid") appId: String,
        @Query("version") version: String,
        @Query("language_code") languageCode: String,
        @Query("launchType") launchType: String,
        @Query("campaignId") campaignId: String,
        @Query("page") page: Int,
        @Query("deploy_env") deployEnv: String,
        @Query("market") market: String
    ): Deferred<ResponseBody>

    /**
     * Paginated v3 request with version, but with no launchType or campaignId.
     */
    @GET("/api/v3/storedata?")
    fun getStoreDetailsPagination(
        @Query("appid") appId: String,
        @Query("version") version: String,
        @Query("language_code") languageCode: String,
        @Query("page") page: Int,
        @Query("deploy_env") deployEnv: String,
        @Query("market") market: String
    ): Deferred<ResponseBody>


    /**
     * Unpaginated v2 request that adds only version to the shared parameters.
     */
    @GET("/api/v2/storedata?")
    fun getStoreDetailsAsync(
        @Query("appid") appId: String,
        @Query("version") version: String,
        @Query("language_code") languageCode: String,
        @Query("deploy_env") deployEnv: String,
        @Query("market") market: String
    ): Deferred<ResponseBody>

    /**
     * v2 request with version and launchType, and no page.
     */
    @GET("/api/v2/storedata?")
    fun getV2StoreDetailsAsync(
        @Query("appid") appId: String,
        @Query("version") version: String,
        @Query("launchType") launchType: String,
        @Query("language_code") languageCode: String,
        @Query("deploy_env") deployEnv: String,
        @Query("market") market: String
    ): Deferred<ResponseBody>

    /**
     * v2 request with version, launchType and campaignId, and no page.
     */
    @GET("/api/v2/storedata?")
    fun getV2StoreDetailsWithCampaignId(
        @Query("appid") appId: String,
        @Query("version") version: String,
        @Query("launchType") launchType: String,
        @Query("campaignId") campaignId: String,
        @Query("language_code") languageCode: String,
        @Query("deploy_env") deployEnv: String,
        @Query("market") market: String
    ): Deferred<ResponseBody>

    /**
     * Sends the dev flag instead of version. Retrofit writes the Boolean into the query as "true"
     * or "false".
     */
    @GET("/api/v2/storedata?")
    fun getDevStoreDetailsAsync(
        @Query("appid") appId: String,
        @Query("language_code") languageCode: String,
        @Query("dev") dev: Boolean,
        @Query("deploy_env") deployEnv: String,
        @Query("market") market: String
    ): Deferred<ResponseBody>

    /**
     * Same path and parameters as getDevStoreDetailsAsync, so both build the same request for the
     * same arguments.
     */
    @GET("/api/v2/storedata?")
    fun getV2DevStoreDetailsAsync(
        @Query("appid") appId: String,
        @Query("language_code") languageCode: String,
        @Query("dev") dev: Boolean,
        @Query("deploy_env") deployEnv: String,
        @Query("market") market: String
    ): Deferred<ResponseBody>

    /**
     * v3 dev variant: it sends page and the dev flag, but no version.
     */
    @GET("/api/v3/storedata?")
    fun getDevStoreDetailsPagination(
        @Query("appid") appId: String,
        @Query("language_code") languageCode: String,
        @Query("page") page: Int,
        @Query("dev") dev: Boolean,
        @Query("deploy_env") deployEnv: String,
        @Query("market") market: String
    ): Deferred<ResponseBody>

    /**
     * Fetches the translations for one appid and language code.
     */
    @GET("/api/get_translations")
    fun getTranslationAsync(@Query("appid") appId: String, @Query("language_code") languageCode: String): Deferred<ResponseBody>

    /**
     * Takes no parameters, so every call requests the same fixed path.
     */
    @GET("/api/v1/getMultiCurrency")
    fun getMultiCurrency(): Deferred<ResponseBody>

}
