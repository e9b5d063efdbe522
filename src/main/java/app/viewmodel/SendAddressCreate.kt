/*
 * Runs a prepared address-create request, parses the GraphQL reply with Gson into ApiResponse and
 * picks one outcome in a fixed order: top-level errors, then a missing payload, then the first
 * user error, else success. On success the new address is mapped into an Address and appended to
 * the current user's list. onSuccess is then called, and the saved-address alert is launched after
 * it.
 */
package app.viewmodel

import android.app.Activity
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.qualaro.model.Address
import com.qualaro.model.User2
import com.qualaro.robin.kotlin.data.model.response.ApiResponse
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Sends the customerAddressCreate mutation and adds the created address to the current user, then
 * tells the customer. A null body calls neither callback.
 */
suspend fun sendAddressCreate(
    client: OkHttpClient,
    request: Request,
    onError: (String, JSONObject) -> Unit,
    logData: JSONObject,
    onSuccess: () -> Unit,
    viewModel: NewCustomerAccountViewModel,
    activity: Activity,
    screenName: String
) {
    // execute blocks until the reply arrives; this function does not switch threads itself.
    val result: String = client.newCall(request).execute().body?.string() ?: return
    val response = try {
        Gson().fromJson(result, ApiResponse::class.java)
    } catch (e: Exception) {
        logData.put("exceptionMessage", e.message)
        onError("something went wrong", logData)
        return
    }
    val created = response.data?.customerAddressCreate
    // Top-level errors win even when an address was created, so any entry in errors is reported as
    // a failure.
    when {
        !response.errors.isNullOrEmpty() -> onError(response.errors[0].message.toString(), logData)
        created == null -> onError("something went wrong", logData)
        created.userErrors.isNotEmpty() -> onError(created.userErrors[0].message.toString(), logData)
        else -> created.customerAddress?.let { node ->
            val address = Address().apply {
                // province becomes state, zip becomes zipcode and phoneNumber becomes phone; when
                // customerAddress is null none of this runs and neither callback fires.
                addressID = node.id
                firstName = node.firstName
                lastName = node.lastName
                address1 = node.address1
                address2 = node.address2
                city = node.city
                company = node.company
                country = node.country
                state = node.province
                zipcode = node.zip
                phone = node.phoneNumber
            }
            // With no current user the address is not stored, yet onSuccess and the alert still
            // follow.
            User2.getCurrentUser()?.addressList?.add(address)
            onSuccess()
            viewModel.viewModelScope.launch {
                showAddressSaved(viewModel, activity, screenName, address)
            }
        }
    }
}
