/*
 * Retrofit calls that remove, check out, claim and read reservations, each returned as a Deferred
 * for a coroutine to await.
 */
package com.qualaro.robin.kotlin.data.network

import app.reservation.ReservationCheckoutRequest
import app.reservation.ReservationClaimRequest
import app.response.ReservationCheckoutResponse
import app.response.ReservationDataResponse
import app.response.ReservationResponse
import kotlinx.coroutines.Deferred
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/** The reservation server's calls, each to the full URL the caller gives. */
interface ReservationApi {
    /**
     * Sent as an HTTP DELETE with no body; the server's reply is parsed as a ReservationResponse.
     */
    @DELETE
    fun getReservationRemoveAsync(@Url url: String): Deferred<ReservationResponse>

    /**
     * The request object is turned into the request body by the converter of the Retrofit instance
     * that builds this interface.
     */
    @POST
    fun getReservationCheckoutAsync(@Url url: String, @Body body: ReservationCheckoutRequest): Deferred<ReservationCheckoutResponse>

    /**
     * A claim is answered with the same ReservationResponse type as a removal.
     */
    @POST
    fun reservationClaimAsync(@Url url: String, @Body body: ReservationClaimRequest): Deferred<ReservationResponse>

    /**
     * appid and email are added as query parameters to the given URL.
     */
    @GET
    fun getReservationDataAsync(@Url url: String, @Query("appid") appId: String, @Query("email") email: String): Deferred<ReservationDataResponse>
}
