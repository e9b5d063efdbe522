/*
 * Declares the contract for loading the country list, and a factory that checks the positional
 * arguments before it builds the implementation.
 */
package app.repository

import com.qualaro.robin.kotlin.data.network.AddAddressApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import app.address.CountryListResponse
import app.factory.ServiceFactory

interface AddAddressRepository {

    fun fetchCountries(): CoroutineTask<CountryListResponse>

    companion object Factory : ServiceFactory<AddAddressRepository>() {
        override fun create(vararg args: Any?): AddAddressRepository {
            try {
                // Only the second argument is read, and index 0 may hold anything. Fewer than two
                // arguments throws an index error, which the catch rewraps.
                val addAddressApi = args[1]
                if (addAddressApi !is AddAddressApi) throw IllegalArgumentException("args[1] must be a AddAddressRepository")
                return AddAddressRepositoryImpl(addAddressApi)
            } catch (e: Exception) {
                throw RuntimeException(e.message.toString())
            }
        }

    }


}
