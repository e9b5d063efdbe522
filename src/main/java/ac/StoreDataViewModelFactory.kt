/*
 * Supplies a StoreDataViewModel built directly on a SplashApi service of the shared Retrofit
 * client, with no repository or context.
 */
package ac

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.network.ApiClientFactory
import app.viewmodel.StoreDataViewModel
import com.qualaro.robin.kotlin.data.network.SplashApi

class StoreDataViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        StoreDataViewModel(ApiClientFactory.retrofit.create(SplashApi::class.java)) as T
}
