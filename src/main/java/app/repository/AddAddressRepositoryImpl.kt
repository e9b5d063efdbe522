/*
 * Implements the country-list fetch by wrapping one API call in a CoroutineTask that is given the
 * IO and Main dispatchers.
 */
package app.repository

import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.network.AddAddressApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import kotlinx.coroutines.Dispatchers
import app.address.CountryListResponse

class AddAddressRepositoryImpl(private val addAddressApi: AddAddressApi) : AddAddressRepository {
    override fun fetchCountries(): CoroutineTask<CountryListResponse> {
        return object : CoroutineTask<CountryListResponse>(Dispatchers.IO,Dispatchers.Main){
            override suspend fun produceResult(): CountryListResponse {
                // Always sends the fixed AppConstants.APP_ID, then suspends on the returned
                // Deferred. Any exception from that Deferred propagates out of produceResult.
                return addAddressApi.fetchAllCountryAsync(AppConstants.APP_ID).await()
            }
        }
    }
}
