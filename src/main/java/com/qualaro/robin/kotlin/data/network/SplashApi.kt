/*
 * Retrofit calls made while the app starts: signing in with saved credentials, fetching the
 * store's data and resolving a domain to an app id. Login and store data come back as unparsed
 * ResponseBody values, which callers must read and close themselves.
 */
package com.qualaro.robin.kotlin.data.network

import app.payload.LoginRequestBody
import com.qualaro.robin.kotlin.data.model.response.AppIdResponse
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * version and dev are nullable, and a null drops that query parameter; every other parameter is
 * always sent.
 */
interface SplashApi {
    /** Signs in a customer of a store that is not on Shopify with a saved email and password. */
    @POST("/api/v1/login")
    fun splashLoginAsync(@Body loginRequestBody: LoginRequestBody): Deferred<ResponseBody>

    /** The store's data: its settings, add-ons, pages and translations for the given language. */
    @GET("/api/v2/storedata")
    fun getStoreDataAsync(
        @Query("appid") appId: String,
        @Query("version") version: String?,
        @Query("language_code") languageCode: String,
        @Query("deploy_env") environment: String,
        @Query("market") market: String,
        @Query("dev") dev: Boolean?,
        @Query("launch_type") launchType: String,
        @Query("campaign_id") campaignId: String,
    ): Deferred<ResponseBody>

    /** The app id of the store at the given domain, for the store switcher. */
    @GET("/api/v1/app-id")
    fun getAppId(@Query("domain") domain: String): Deferred<AppIdResponse>
}
