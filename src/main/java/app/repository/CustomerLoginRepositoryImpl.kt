/*
 * Implements CustomerLoginRepository by forwarding each call to NewCustomerAccountLogin. login
 * wraps getToken in a CoroutineTask built with Dispatchers.Default and Dispatchers.Main. logout
 * returns the Deferred from initLogout directly.
 */
package app.repository

import android.content.Context
import com.qualaro.robin.kotlin.data.model.response.TokenResponse
import com.qualaro.robin.kotlin.data.network.NewCustomerAccountLogin
import com.qualaro.robin.kotlin.utility.CoroutineTask
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import okhttp3.ResponseBody
import retrofit2.Response

class CustomerLoginRepositoryImpl(
    private val context: Context,
    private val newCustomerAccountLogin: NewCustomerAccountLogin
) : CustomerLoginRepository {


    override fun login(
        url: String,
        clientId: String,
        code: String,
        codeVerifier: String,
        grantType: String,
        redirectUri: String,
        origin: String,
    ): CoroutineTask<TokenResponse> {
        return object : CoroutineTask<TokenResponse>(
            Dispatchers.Default, Dispatchers.Main
        ) {
            override suspend fun produceResult(): TokenResponse {
                // getToken is called without await and returns the TokenResponse itself. The seven
                // arguments are passed in the same order they were received.
                return newCustomerAccountLogin.getToken(
                    url,
                    clientId,
                    code,
                    codeVerifier,
                    grantType,
                    redirectUri,
                    origin
                )
            }
        }
    }

    override suspend fun logout(url: String, idToken: String): Deferred<Response<ResponseBody>> {
        // No task wraps this call. The caller decides where to await the Deferred, and any failure
        // surfaces at that await.
        return newCustomerAccountLogin.initLogout(url, idToken)
    }
}
