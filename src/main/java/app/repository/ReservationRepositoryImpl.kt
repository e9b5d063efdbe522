/*
 * Implements the reservation repository by building a fresh CoroutineTask per call with the IO and
 * Main dispatchers. Each produceResult passes the caller's arguments straight to one
 * ReservationApi method and awaits the resulting Deferred. Remove and claim share the
 * ReservationResponse type, while checkout and data lookup each have their own response type.
 */
package app.repository

import android.content.Context
import com.qualaro.robin.kotlin.data.network.ReservationApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import app.reservation.ReservationCheckoutRequest
import app.reservation.ReservationClaimRequest
import kotlinx.coroutines.Dispatchers
import app.response.ReservationCheckoutResponse
import app.response.ReservationDataResponse
import app.response.ReservationResponse

class ReservationRepositoryImpl(
    private val context: Context,
    private val reservationApi: ReservationApi
) : ReservationRepository {

    /**
     * Maps to getReservationRemoveAsync, with the URL alone identifying the request.
     */
    override fun removeReservation(url: String): CoroutineTask<ReservationResponse> {
        return object :
            CoroutineTask<ReservationResponse>(Dispatchers.IO, Dispatchers.Main) {
            override suspend fun produceResult(): ReservationResponse =
                reservationApi.getReservationRemoveAsync(url).await()
        }
    }

    /**
     * Forwards the checkout request body unchanged to getReservationCheckoutAsync.
     */
    override fun checkoutReservation(
        url: String,
        reservationProductCheckoutRequest: ReservationCheckoutRequest
    ): CoroutineTask<ReservationCheckoutResponse> {
        return object :
            CoroutineTask<ReservationCheckoutResponse>(
                Dispatchers.IO,
                Dispatchers.Main
            ) {
            override suspend fun produceResult(): ReservationCheckoutResponse =
                reservationApi.getReservationCheckoutAsync(
                    url,
                    reservationProductCheckoutRequest
                ).await()
        }
    }

    /**
     * Forwards the claim body to reservationClaimAsync and yields its awaited response.
     */
    override fun claimReservation(
        url: String,
        reservationClaimRequest: ReservationClaimRequest
    ): CoroutineTask<ReservationResponse> {
        return object :
            CoroutineTask<ReservationResponse>(
                Dispatchers.IO,
                Dispatchers.Main
            ) {
            override suspend fun produceResult(): ReservationResponse =
                reservationApi.reservationClaimAsync(url, reservationClaimRequest).await()
        }
    }

    /**
     * Passes url, appId and email to getReservationDataAsync in the same order they are received.
     */
    override fun fetchReservationData(url: String, appId: String, email: String): CoroutineTask<ReservationDataResponse> {
        return object :
            CoroutineTask<ReservationDataResponse>(
                Dispatchers.IO,
                Dispatchers.Main
            ) {
            /**
             * Any exception thrown by the awaited Deferred propagates out of produceResult.
             * Nothing here catches it or retries.
             */
            override suspend fun produceResult(): ReservationDataResponse =
                reservationApi.getReservationDataAsync(url, appId, email).await()
        }
    }


}
