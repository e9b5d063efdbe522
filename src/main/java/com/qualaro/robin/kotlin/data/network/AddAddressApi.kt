/*
 * Fetches the countries for the add-address form; the store is chosen by the appid query.
 */
package com.qualaro.robin.kotlin.data.network

import app.address.CountryListResponse
import kotlinx.coroutines.Deferred
import retrofit2.http.GET
import retrofit2.http.Query

interface AddAddressApi {
    /** The countries the store ships to, for a new address. */
    @GET("/api/v1/countries")
    fun fetchAllCountryAsync(@Query("appid") appId: String): Deferred<CountryListResponse>
}
