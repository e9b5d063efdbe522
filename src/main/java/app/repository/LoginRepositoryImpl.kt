/*
 * Implements LoginRepository by returning, from each method, a new CoroutineTask whose
 * produceResult calls one LoginApi endpoint and awaits its reply. Several calls read the signed-in
 * user from User2.getCurrentUser() when the task runs, not when it is created. Apart from the
 * constant APP_ID and QUALARO_VERSION, nothing is shared between the tasks.
 */
package app.repository

import android.content.Context
import app.payload.LoginRequestBody
import app.payload.SocialLoginRequest
import com.qualaro.model.AppConstants
import com.qualaro.model.User2
import com.qualaro.robin.kotlin.data.model.response.DeleteCustomerResponse
import com.qualaro.robin.kotlin.data.network.LoginApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import com.qualaro.utils.ColorUtils
import kotlinx.coroutines.Dispatchers
import okhttp3.ResponseBody

internal class LoginRepositoryImpl(
    private val context : Context,
    private val loginApi : LoginApi
) : LoginRepository {

    override fun getStoreCredits() =
        object : CoroutineTask<ResponseBody>(Dispatchers.IO, Dispatchers.Main) {
            override suspend fun produceResult(): ResponseBody {
                // The user id is passed through ColorUtils.formatUserId and then force-unwrapped.
                // If that returns null, produceResult throws NullPointerException instead of
                // sending a request.
                return loginApi.getStoreCreditsApiAsync(
                    AppConstants.APP_ID,
                    ColorUtils.formatUserId(User2.getCurrentUser().id)!!
                ).await()
            }
        }

    override fun tagShopifyUser() =
        object : CoroutineTask<ResponseBody>(Dispatchers.IO, Dispatchers.Main) {
            override suspend fun produceResult(): ResponseBody {
                // getCurrentUser() is called once for the id and again for the email. Both values
                // are sent with APP_ID and QUALARO_VERSION.
                return loginApi.tagShopifyUserAsync(
                    AppConstants.APP_ID,
                    User2.getCurrentUser().id,
                    User2.getCurrentUser().email,
                    AppConstants.QUALARO_VERSION
                ).await()
            }
        }

    override fun loginWithSocial(loginWithSocial : SocialLoginRequest) =
        object : CoroutineTask<ResponseBody>(Dispatchers.IO, Dispatchers.Main) {
            override suspend fun produceResult(): ResponseBody {
                // The SocialLoginRequest is passed through as is, alongside APP_ID.
                return loginApi.loginWithSocialAsync(
                    AppConstants.APP_ID,
                    loginWithSocial
                ).await()
            }
        }

    override fun qualaroLogin(qualaroLoginRequestBody : LoginRequestBody) =
        object : CoroutineTask<ResponseBody>(Dispatchers.IO, Dispatchers.Main) {
            override suspend fun produceResult(): ResponseBody {
                // Only the request body is sent here; no APP_ID argument is added, unlike the
                // other calls.
                return loginApi.qualaroLoginAsync(qualaroLoginRequestBody).await()
            }
        }

    override fun getCountryList() =
        object : CoroutineTask<ResponseBody>(Dispatchers.IO, Dispatchers.Main) {
            override suspend fun produceResult(): ResponseBody {
                // The country list comes back as a raw ResponseBody, so parsing is left to the
                // caller.
                return loginApi.getCountryListAsync(AppConstants.APP_ID).await()
            }
        }

    override fun deleteUserAccount(appId : String, customerId : String) =
        object : CoroutineTask<DeleteCustomerResponse>(Dispatchers.IO, Dispatchers.Main) {
            override suspend fun produceResult(): DeleteCustomerResponse {
                // appId is used exactly as given by the caller, not replaced with
                // AppConstants.APP_ID.
                return loginApi.deleteUserAccount(appId, customerId).await()
            }
        }

}
