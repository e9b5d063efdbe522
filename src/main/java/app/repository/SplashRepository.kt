/*
 * Declares the splash-screen calls: login, and looking up an app id by domain. Each is returned as
 * a CoroutineTask for the caller to run. A companion factory builds SplashRepositoryImpl from an
 * untyped argument list of Context, SplashApi and Client.Dao, in that order.
 */
package app.repository

import android.content.Context
import app.factory.ServiceFactory
import app.payload.LoginRequestBody
import com.qualaro.robin.kotlin.data.model.response.AppIdResponse
import com.qualaro.robin.kotlin.data.model.response.Client
import com.qualaro.robin.kotlin.data.network.SplashApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import okhttp3.ResponseBody

interface SplashRepository {

    companion object : ServiceFactory<SplashRepository>() {

        // Expects [Context, SplashApi, Client.Dao]
        override fun create(vararg args: Any?): SplashRepository {
            try {
                if (args[0] !is Context) {
                    throw IllegalArgumentException("args[0] must be a Context")
                } else if (args[1] !is SplashApi) {
                    throw IllegalArgumentException("args[1] must be a SplashRepository")
                } else if (args[2] !is Client.Dao) {
                    throw IllegalArgumentException("args[2] must be a Client.Dao")
                } else {
                    val context = args[0] as Context
                    val splashApi = args[1] as SplashApi
                    val clientDao = args[2] as Client.Dao
                    return SplashRepositoryImpl(context, splashApi, clientDao)
                }
            } catch (e: Exception) {
                // Only the message is kept; the cause and the original exception type are lost.
                throw RuntimeException(e.message.toString())
            }


        }

    }

    fun splashLogin(loginRequestBody: LoginRequestBody): CoroutineTask<ResponseBody>
    /**
     * The implementation sends the domain exactly as given.
     */
    fun getAppId(domain: String): CoroutineTask<AppIdResponse>


}
