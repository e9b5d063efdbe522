/*
 * Declares the login operations as CoroutineTask factories. Its companion builds
 * LoginRepositoryImpl from an untyped argument list.
 */
package app.repository

import android.content.Context
import app.payload.LoginRequestBody
import app.payload.SocialLoginRequest
import app.factory.ServiceFactory
import com.qualaro.robin.kotlin.data.model.response.DeleteCustomerResponse
import com.qualaro.robin.kotlin.data.network.LoginApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import okhttp3.ResponseBody

interface LoginRepository {
    // Expects a Context at args[0] and the API client at args[1].
    companion object : ServiceFactory<LoginRepository>() {
        /**
         * Both entries are checked with safe casts. A null or wrong-typed entry, or fewer than two
         * arguments, raises an exception. That exception is caught and rethrown as
         * RuntimeException carrying only its message text, or the text "null" when the message is
         * null.
         */
        override fun create(vararg args: Any?): LoginRepository {
            return try {
                val context = args[0] as? Context
                    ?: throw IllegalArgumentException("args[0] must be a Context")

                val apiLogin = args[1] as? LoginApi
                    ?: throw IllegalArgumentException("args[1] must be a LoginRepository")

                LoginRepositoryImpl(context, apiLogin)
            } catch (e : Exception) {
                throw RuntimeException(e.message.toString())
            }
        }
    }

    fun getStoreCredits() : CoroutineTask<ResponseBody>

    fun tagShopifyUser() : CoroutineTask<ResponseBody>

    fun loginWithSocial(loginWithSocial : SocialLoginRequest) : CoroutineTask<ResponseBody>

    fun qualaroLogin(qualaroLoginRequestBody : LoginRequestBody) : CoroutineTask<ResponseBody>

    fun getCountryList() : CoroutineTask<ResponseBody>

    /**
     * Unlike the other methods, the app id comes from the caller here, and the result is a parsed
     * DeleteCustomerResponse rather than a raw ResponseBody.
     */
    fun deleteUserAccount(appId : String, customerId : String) : CoroutineTask<DeleteCustomerResponse>
}
