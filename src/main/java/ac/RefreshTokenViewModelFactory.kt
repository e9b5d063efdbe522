/*
 * Supplies ViewModelProvider with a RefreshTokenViewModel whose RefreshTokenRepository gets the
 * context and a RefreshTokenApi service of the shared Retrofit client.
 */
package ac

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.network.ApiClientFactory
import app.repository.RefreshTokenRepository
import app.viewmodel.RefreshTokenViewModel
import com.qualaro.robin.kotlin.data.network.RefreshTokenApi

class RefreshTokenViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    /**
     * Any modelClass gets this view model, hence the unchecked cast.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = RefreshTokenViewModel(
        RefreshTokenRepository.create(context, ApiClientFactory.retrofit.create(RefreshTokenApi::class.java))
    ) as T
}
