/*
 * Implements SplashRepository with one CoroutineTask per call. Each task is built with
 * Dispatchers.Default and Dispatchers.Main and awaits the Deferred returned by SplashApi. The
 * login body and the domain are captured at call time and sent unchanged when the task runs.
 */
package app.repository

import android.content.Context
import app.payload.LoginRequestBody
import com.qualaro.robin.kotlin.data.model.response.AppIdResponse
import com.qualaro.robin.kotlin.data.model.response.Client
import com.qualaro.robin.kotlin.data.network.SplashApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import kotlinx.coroutines.Dispatchers
import okhttp3.ResponseBody

class SplashRepositoryImpl(
    private val context: Context, private val splashApi: SplashApi, private val clientDao: Client.Dao

) : SplashRepository {


    override fun splashLogin(loginRequestBody: LoginRequestBody): CoroutineTask<ResponseBody> {
        return object : CoroutineTask<ResponseBody>(
            Dispatchers.Default, Dispatchers.Main
        ) {
            override suspend fun produceResult(): ResponseBody {
                return splashApi.splashLoginAsync(loginRequestBody).await()
            }
        }

    }

    override fun getAppId(domain: String): CoroutineTask<AppIdResponse> {
        return object : CoroutineTask<AppIdResponse>(
            Dispatchers.Default, Dispatchers.Main
        ) {
            override suspend fun produceResult(): AppIdResponse {
                // await suspends until the response arrives, and it rethrows the request's failure
                // if there is one.
                return splashApi.getAppId(domain).await()
            }
        }

    }
}
