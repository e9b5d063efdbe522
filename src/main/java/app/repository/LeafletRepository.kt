/*
 * Declares the leaflet price-testing contract and a companion factory that builds
 * LeafletRepositoryImpl from untyped arguments. The factory checks args[0] before args[1] and
 * stops at the first mismatch. A null or wrong-typed entry, or a too-short array, ends in a
 * RuntimeException carrying only the failing message.
 */
package app.repository

import android.content.Context
import app.payload.DeviceRegisterRequest
import app.payload.LeafletUpdateRequestBody
import com.qualaro.robin.kotlin.data.model.response.LeafletResponse
import com.qualaro.robin.kotlin.data.network.LeafletApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import app.factory.ServiceFactory

interface LeafletRepository {
    // Expects args[0] to be a Context and args[1] the LeafletApi
    companion object : ServiceFactory<LeafletRepository>() {
        @Throws(RuntimeException::class)
        override fun create(vararg args: Any?): LeafletRepository {
            return try {
                require(args[0] is Context) { "args[0] must be a Context" }
                require(args[1] is LeafletApi) { "args[1] must be a LeafletRepository" }
                LeafletRepositoryImpl(args[0] as Context, args[1] as LeafletApi)
            } catch (e: Exception) {
                throw RuntimeException(e.message.toString())
            }
        }
    }

    /**
     * Both calls yield a parsed LeafletResponse, unlike the raw bodies returned by the home
     * requests.
     */
    fun registerPriceTesting(leafletRegisterRequestBody: DeviceRegisterRequest): CoroutineTask<LeafletResponse>
    fun updatePriceTesting(header: String, url: String, leafletUpdateRequestBody: LeafletUpdateRequestBody): CoroutineTask<LeafletResponse>
}
