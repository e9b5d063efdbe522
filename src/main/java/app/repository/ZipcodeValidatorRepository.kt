/*
 * Declares zip code validation as a CoroutineTask that returns the raw response body. A companion
 * factory builds ZipcodeValidatorRepositoryImpl from an untyped argument list of a Context
 * followed by a ZipcodeValidatorApi.
 */
package app.repository

import android.content.Context
import app.factory.ServiceFactory
import app.payload.ZipcodeValidatorRequestBody
import com.qualaro.robin.kotlin.data.network.ZipcodeValidatorApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import okhttp3.ResponseBody

interface ZipcodeValidatorRepository {
    companion object : ServiceFactory<ZipcodeValidatorRepository>() {
        // Expects [Context, ZipcodeValidatorApi]
        override fun create(vararg args: Any?): ZipcodeValidatorRepository {
            try {
                // Checks run in list order. Any failure, including an argument list shorter than
                // two, ends in a RuntimeException that carries only the original message.
                if (args[0] !is Context) {
                    throw IllegalArgumentException("args[0] must be a Context")
                } else if (args[1] !is ZipcodeValidatorApi) {
                    throw IllegalArgumentException("args[1] must be a ZipcodeValidatorRepository")
                } else {
                    val context = args[0] as Context
                    val zipcodeValidatorApi = args[1] as ZipcodeValidatorApi
                    return ZipcodeValidatorRepositoryImpl(context, zipcodeValidatorApi)
                }
            } catch (e: Exception) {
                throw RuntimeException(e.message.toString())
            }
        }

    }

    /**
     * The result is a raw ResponseBody, so the caller must read the validation outcome from it.
     */
    fun validateZipcode(
        zipcodeValidatorRequest: ZipcodeValidatorRequestBody
    ): CoroutineTask<ResponseBody>

}
