/*
 * Declares a repository with one operation that returns a CoroutineTask of LoginResponse. Its
 * companion factory builds ClientRepositoryImpl from positional arguments: a Context, then a
 * ClientApi.
 */
package app.repository

import android.content.Context
import com.qualaro.robin.kotlin.data.model.response.LoginResponse
import com.qualaro.robin.kotlin.data.network.ClientApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import app.factory.ServiceFactory

interface ClientRepository {

    companion object ClientRepositoryFactory : ServiceFactory<ClientRepository>() {

        override fun create(vararg args: Any?): ClientRepository {
            try {
                val context = args[0] as? Context ?: throw IllegalArgumentException("args[0] must be a Context")
                val api = args[1] as? ClientApi ?: throw IllegalArgumentException("args[1] must be a ClientRepository")
                return ClientRepositoryImpl(context, api)
            } catch (e: Exception) {
                // Any failure, including an index error when fewer than two arguments are passed,
                // is rethrown as a RuntimeException that carries only the message text.
                throw RuntimeException(e.message.toString())
            }
        }
    }

    fun getInAppPushNotifications()  : CoroutineTask<LoginResponse>

}
