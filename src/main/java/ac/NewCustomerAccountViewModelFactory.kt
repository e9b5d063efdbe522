/*
 * Supplies ViewModelProvider with a NewCustomerAccountViewModel whose CustomerLoginRepository is
 * built from the given context and a NewCustomerAccountLogin service of the shared Retrofit
 * client.
 */
package ac

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.network.ApiClientFactory
import app.repository.CustomerLoginRepository
import app.viewmodel.NewCustomerAccountViewModel
import com.qualaro.robin.kotlin.data.network.NewCustomerAccountLogin

class NewCustomerAccountViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    /**
     * This view model is returned whatever modelClass names, hence the unchecked cast to T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = NewCustomerAccountViewModel(
        CustomerLoginRepository.create(context, ApiClientFactory.retrofit.create(NewCustomerAccountLogin::class.java))
    ) as T
}
