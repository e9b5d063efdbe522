/*
 * Declares the customer-account token exchange and logout. A companion factory builds
 * CustomerLoginRepositoryImpl from an untyped argument list that holds a Context and then a
 * NewCustomerAccountLogin. login returns a CoroutineTask that the caller must run. logout is a
 * suspend function that returns a Deferred, which the caller awaits itself.
 */
package app.repository

import android.content.Context
import app.factory.ServiceFactory
import com.qualaro.robin.kotlin.data.model.response.TokenResponse
import com.qualaro.robin.kotlin.data.network.NewCustomerAccountLogin
import com.qualaro.robin.kotlin.utility.CoroutineTask
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.Response

interface CustomerLoginRepository {


    companion object : ServiceFactory<CustomerLoginRepository>() {
        // Expects [Context, NewCustomerAccountLogin]
        override fun create(vararg args: Any?): CustomerLoginRepository {
            try {
                // Checks run in list order. An argument list with fewer than two entries throws an
                // index exception, which the catch below also wraps.
                if (args[0] !is Context) {
                    throw IllegalArgumentException("args[0] must be a Context")
                } else if (args[1] !is NewCustomerAccountLogin) {
                    throw IllegalArgumentException("args[1] must be a NewCustomerAccountRepository")
                } else {
                    val context = args[0] as Context
                    val customerAccountLogin = args[1] as NewCustomerAccountLogin
                    return CustomerLoginRepositoryImpl(context, customerAccountLogin)
                }
            } catch (e: Exception) {
                // Only the message survives this wrapping, so the error text is the only way to
                // tell which check failed.
                throw RuntimeException(e.message.toString())
            }
        }
    }

    fun login(
        url: String,
        clientId: String,
        code: String,
        codeVerifier: String,
        grantType: String,
        redirectUri: String,
        origin : String
    ): CoroutineTask<TokenResponse>

    suspend fun logout(url: String, idToken: String): Deferred<Response<ResponseBody>>


}
