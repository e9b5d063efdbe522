/*
 * Implements ZipcodeValidatorRepository by forwarding a ZipcodeValidatorRequestBody to
 * ZipcodeValidatorApi inside a CoroutineTask, which returns the raw response body.
 */
package app.repository

import android.content.Context
import app.payload.ZipcodeValidatorRequestBody
import com.qualaro.robin.kotlin.data.network.ZipcodeValidatorApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import okhttp3.ResponseBody

class ZipcodeValidatorRepositoryImpl(private val context: Context, private val zipcodeValidatorApi: ZipcodeValidatorApi) :
        ZipcodeValidatorRepository {
    override fun validateZipcode(zipcodeValidatorRequest: ZipcodeValidatorRequestBody): CoroutineTask<ResponseBody> {
        return object : CoroutineTask<ResponseBody>(
        ) {
            /**
             * The request is captured now but sent only when produceResult runs, and any exception
             * from await() propagates.
             */
            override suspend fun produceResult(): ResponseBody {
                return zipcodeValidatorApi.validateZipcode(zipcodeValidatorRequest).await()
            }
        }
    }
}
