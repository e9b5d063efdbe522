/*
 * Supplies ViewModelProvider with a SplashViewModel whose SplashRepository gets the context, a
 * SplashApi service of the shared Retrofit client and an anonymous Client.Dao.
 */
package ac

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.network.ApiClientFactory
import app.repository.SplashRepository
import app.viewmodel.SplashViewModel
import com.qualaro.robin.kotlin.data.model.response.Client
import com.qualaro.robin.kotlin.data.network.SplashApi

class SplashViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    /**
     * The Client.Dao object overrides nothing, so it runs only the interface's own default
     * members; any modelClass gets this view model.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SplashViewModel(
        SplashRepository.create(context, ApiClientFactory.retrofit.create(SplashApi::class.java), object : Client.Dao {})
    ) as T
}
