/*
 * Declares the token contract and a factory that reads only args[1]. args[0] may hold anything,
 * including null, but the array needs at least two entries. Otherwise the index failure is
 * rethrown as a RuntimeException.
 */
package app.repository

import com.qualaro.robin.kotlin.data.model.response.SfTokenResponse
import com.qualaro.robin.kotlin.data.network.RefreshTokenApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import app.factory.ServiceFactory

interface RefreshTokenRepository {
    // Expects args[1] to be the RefreshTokenApi
    companion object : ServiceFactory<RefreshTokenRepository>() {

        @Throws(RuntimeException::class)
        override fun create(vararg args: Any?): RefreshTokenRepository {
            return try {
                // A null in args[1] is rejected the same way as a wrong type.
                require(args[1] is RefreshTokenApi) { "args[1] must be a RefreshTokenRepository" }
                RefreshTokenRepositoryImpl(args[1] as RefreshTokenApi)
            } catch (e: Exception) {
                throw RuntimeException(e.message.toString())
            }
        }
    }

    fun getSfToken(): CoroutineTask<SfTokenResponse>

}
