/*
 * Switches to the main dispatcher before building the dialog, because the dialog reads resources
 * and shows UI. It suspends until show returns.
 */
package app.viewmodel

import android.app.Activity
import com.qualaro.model.Address
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Tells the customer that the address was saved, on the main thread. */
suspend fun showAddressSaved(viewModel: NewCustomerAccountViewModel, activity: Activity, screenName: String, address: Address) {
    withContext(Dispatchers.Main) {
        AddressUpdateDialog(viewModel, activity, screenName, address).show()
    }
}
