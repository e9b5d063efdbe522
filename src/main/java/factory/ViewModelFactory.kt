/*
 * Supplies a PostsViewModel backed by a ProductListRepository over a fresh ProductListApi,
 * whatever class the provider asks for.
 */
package factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.network.ApiClientFactory
import app.repository.ProductListRepository
import app.viewmodel.PostsViewModel
import com.qualaro.robin.kotlin.data.network.ProductListApi

class ViewModelFactory : ViewModelProvider.Factory {
    /**
     * Only PostsViewModel may be requested. For any other class, the unchecked cast fails with
     * ClassCastException where the result is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        PostsViewModel(ProductListRepository.create(ApiClientFactory.retrofit.create(ProductListApi::class.java))) as T
}
