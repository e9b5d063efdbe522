/*
 * Runs the store-data request through a CoroutineTask built with the IO and main dispatchers, and
 * hands the raw body or the error to the caller's callbacks. The connectivity check comes first
 * and skips the request entirely when offline. The result flag is written only on success, and it
 * is set directly with value, which LiveData allows only from the main thread.
 */
package app.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.network.SplashApi
import com.qualaro.robin.kotlin.utility.AppUtils
import com.qualaro.robin.kotlin.utility.CoroutineTask
import com.qualaro.utils.TranslationUtils
import kotlinx.coroutines.Dispatchers
import okhttp3.ResponseBody

/**
 * Loads the store data the splash starts from. The result live data turns true once an answer
 * arrived, so an observer added after a failure still sees it.
 */
class StoreDataViewModel(private val splashApi: SplashApi) : ViewModel() {
    private val result = MutableLiveData<Boolean>()

    fun getResultLiveData(): LiveData<Boolean> = result

    /**
     * Developer mode asks for the store's dev data and leaves out the version, as the older
     * QualaroApi.fetchStoreData does. Offline, onError gets "NO INTERNET CONNECTION" at once.
     */
    fun loadStoreData(
        appId: String,
        launchType: String,
        campaignId: String,
        onSuccess: (ResponseBody) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        if (!MyApplicationKt.isNetworkAvailable()) {
            onError(Throwable("NO INTERNET CONNECTION"))
            return
        }
        // Read once, before the task starts. When true, no version is sent and the dev flag is
        // true; when false, the app version is sent and the dev flag is null.
        val dev = AppConfig.developerModeEnabled
        object : CoroutineTask<ResponseBody>(Dispatchers.IO, Dispatchers.Main) {
            override suspend fun produceResult(): ResponseBody = splashApi.getStoreDataAsync(
                appId, if (dev) null else AppConstants.QUALARO_VERSION, TranslationUtils.getStoreLanguageCode(),
                AppUtils.getEnvironment(), AppUtils.getMarketCountry(), if (dev) true else null, launchType, campaignId
            ).await()
        }.subscribe({ error ->
            onError(error)
        }, { body ->
            result.value = true
            onSuccess(body)
        })
    }
}
