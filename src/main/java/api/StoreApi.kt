/*
 * Fetches the store data again through HomeApi on a CoroutineTask and hands the answer body,
 * parsed into a JSONObject, to a CartCallback.
 */
package api

import app.network.ApiClientFactory
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.network.HomeApi
import com.qualaro.robin.kotlin.utility.AppUtils
import com.qualaro.robin.kotlin.utility.CoroutineTask
import com.qualaro.utils.TranslationUtils
import okhttp3.ResponseBody
import org.json.JSONObject

/** The store data calls made past the splash. */
object StoreApi {

    /**
     * Fetches the store data again in the current language, as QualaroApi.fetchStoreData does:
     * developer mode asks for the dev data without the version. A failed call, or an answer that
     * is not JSON, reaches onError.
     */
    fun fetchStoreData(callback: CartCallback<JSONObject?>) {
        val api = ApiClientFactory.retrofit.create(HomeApi::class.java)
        // The app id, language, environment and market are read once here, before the task starts,
        // so changes during the call do not reach this request.
        val appId = AppConstants.APP_ID
        val language = TranslationUtils.getStoreLanguageCode()
        val environment = AppUtils.getEnvironment()
        val market = AppUtils.getMarketCountry()
        // A failure whose error has no message reaches onError as "invalid".
        object : CoroutineTask<ResponseBody>() {
            // The developer flag, unlike the values above, is read when the task runs; the dev
            // call sends true where the other call sends the version.
            override suspend fun produceResult(): ResponseBody = if (AppConfig.developerModeEnabled) {
                api.getDevStoreDetailsAsync(appId, language, true, environment, market).await()
            } else {
                // A null QUALARO_VERSION is sent as an empty string.
                api.getStoreDetailsAsync(appId, AppConstants.QUALARO_VERSION.orEmpty(), language, environment, market).await()
            }
        }.execute({ error -> callback.onError(error.message ?: "invalid") }) { body ->
            callback.onSuccess(JSONObject(body.string()))
        }
    }
}
