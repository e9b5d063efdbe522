/*
 * Declares the reservation operations (remove, checkout, claim and data lookup), each returning a
 * CoroutineTask around a typed response. A factory builds the implementation from a Context and a
 * ReservationApi.
 */
package app.repository

import android.content.Context
import com.qualaro.robin.kotlin.data.network.ReservationApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import app.reservation.ReservationCheckoutRequest
import app.reservation.ReservationClaimRequest
import app.response.ReservationCheckoutResponse
import app.response.ReservationDataResponse
import app.response.ReservationResponse
import app.factory.ServiceFactory

interface ReservationRepository {
    /**
     * Takes only the URL, so the target of the removal must be carried inside it.
     */
    fun removeReservation(url: String): CoroutineTask<ReservationResponse>
    fun checkoutReservation(
        url: String,
        reservationProductCheckoutRequest: ReservationCheckoutRequest
    ): CoroutineTask<ReservationCheckoutResponse>

    fun claimReservation(
        url: String,
        reservationClaimRequest: ReservationClaimRequest
    ): CoroutineTask<ReservationResponse>

    /**
     * The lookup is keyed by the app id and the email supplied alongside the URL.
     */
    fun fetchReservationData(url: String, appId: String, email: String): CoroutineTask<ReservationDataResponse>

    companion object Factory : ServiceFactory<ReservationRepository>() {

        override fun create(vararg args: Any?): ReservationRepository {
            try {
                val context = args[0]
                // Checked before index 1, so a bad first argument is reported even when the API
                // argument is also wrong.
                if (context !is Context) throw IllegalArgumentException("args[0] must be a Context")
                val reservationApi = args[1]
                if (reservationApi !is ReservationApi) throw IllegalArgumentException("args[1] must be a ReservationRepository")
                return ReservationRepositoryImpl(context, reservationApi)
            } catch (e: Exception) {
                throw RuntimeException(e.message.toString())
            }
        }

    }


}
