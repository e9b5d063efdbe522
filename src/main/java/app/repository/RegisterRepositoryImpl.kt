/*
 * Implements RegisterRepository with one new CoroutineTask per call, each built with
 * Dispatchers.IO and Dispatchers.Main. Each produceResult calls one RegisterApi endpoint and
 * awaits it. Where the current user is needed, it is read from User2 when the task runs. The
 * store-credit and tagging calls send the same arguments as their LoginRepositoryImpl
 * counterparts, but through RegisterApi.
 */
package app.repository

import app.payload.QualaroRegisterRequest
import com.qualaro.model.AppConstants
import com.qualaro.model.User2
import com.qualaro.robin.kotlin.data.network.RegisterApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import com.qualaro.utils.ColorUtils
import kotlinx.coroutines.Dispatchers
import okhttp3.ResponseBody
import com.qualaro.robin.kotlin.data.model.response.CountryCodeResponse

internal class RegisterRepositoryImpl(private val registerApi : RegisterApi) : RegisterRepository {

    override fun getStoreCredits() =
        object : CoroutineTask<ResponseBody>(Dispatchers.IO, Dispatchers.Main) {
            override suspend fun produceResult(): ResponseBody {
                // formatUserId's result is force-unwrapped, so a null formatted id throws
                // NullPointerException inside the task.
                return registerApi.getStoreCreditsApiAsync(
                    AppConstants.APP_ID,
                    ColorUtils.formatUserId(User2.getCurrentUser().id)!!
                ).await()
            }
        }

    override fun tagShopifyUser() =
        object : CoroutineTask<ResponseBody>(Dispatchers.IO, Dispatchers.Main) {
            override suspend fun produceResult(): ResponseBody {
                // The id and email come from two separate getCurrentUser() calls and are sent with
                // APP_ID and QUALARO_VERSION.
                return registerApi.tagShopifyUserAsync(
                    AppConstants.APP_ID,
                    User2.getCurrentUser().id,
                    User2.getCurrentUser().email,
                    AppConstants.QUALARO_VERSION
                ).await()
            }
        }

    override fun getCountryCodes() =
        object : CoroutineTask<CountryCodeResponse>(Dispatchers.IO, Dispatchers.Main) {
            override suspend fun produceResult(): CountryCodeResponse {
                // Only APP_ID is sent, and the reply is parsed into a CountryCodeResponse rather
                // than left as a raw body.
                return registerApi.getMobileCountryCodeApiAsync(AppConstants.APP_ID).await()
            }
        }

    override fun registerQualaro(qualaroRegisterRequestBody : QualaroRegisterRequest) =
        object : CoroutineTask<ResponseBody>(Dispatchers.IO, Dispatchers.Main) {
            override suspend fun produceResult(): ResponseBody {
                // The registration request is forwarded alone, without APP_ID.
                return registerApi.qualaroRegisterAsync(qualaroRegisterRequestBody).await()
            }
        }

}
