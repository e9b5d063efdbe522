/*
 * Runs a prepared address-update request. When the reply has data and no userErrors, the edited
 * address replaces the old one in the current user's list at the same position, then success is
 * reported and the saved-address alert is launched. Failures go through onError with logData,
 * checked in this order: a Gson parse error, top-level errors, the first userError, then a generic
 * message. An exception while mapping the address or editing the list also goes to onError and to
 * MyApplicationKt.logThrowable.
 */
package app.viewmodel

import android.app.Activity
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.qualaro.model.Address
import com.qualaro.model.User2
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.model.response.ApiResponse
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

suspend fun sendAddressUpdate(
    client: OkHttpClient,
    request: Request,
    logData: JSONObject,
    onError: (String, JSONObject) -> Unit,
    addressID: String,
    onSuccess: () -> Unit,
    viewModel: NewCustomerAccountViewModel,
    activity: Activity,
    screenName: String
) {
    // A null body ends the call silently: neither onSuccess nor onError runs.
    val result: String? = client.newCall(request).execute().body?.string()
    result?.let {
        var jsonResponse: ApiResponse? = null
        // A parse failure is reported through onError and leaves jsonResponse null, so none of the
        // branches below run.
        try {
            jsonResponse = Gson().fromJson(result, ApiResponse::class.java)
        } catch (e: Exception) {
            logData.put("exceptionMessage", e.message)
            onError.invoke("something went wrong", logData)
        }
        jsonResponse?.let {
            // Success is chosen first: non-null data with an empty or missing userErrors list
            // takes this path even when the top-level errors list has entries.
            if (it.data != null && it.data?.customerAddressUpdate?.userErrors.isNullOrEmpty()) {
                try {
                    User2.getCurrentUser()?.let { user ->
                        val address = Address()
                        // With no current user or no returned address, neither callback fires.
                        it.data?.customerAddressUpdate?.customerAddress?.let { cusAdd ->
                            address.address1 = cusAdd.address1
                            address.address2 = cusAdd.address2
                            address.city = cusAdd.city
                            address.firstName = cusAdd.firstName
                            address.lastName = cusAdd.lastName
                            address.zipcode = cusAdd.zip
                            address.state = cusAdd.province
                            address.country = cusAdd.country
                            address.phone = cusAdd.phoneNumber
                            // Every field comes from the reply, so the stored copy holds what the
                            // server returned, not what was sent.
                            address.addressID = cusAdd.id
                            // Replace the stored address that has the updated ID
                            var index = 0
                            // Example: list [A, B, C] with B matching addressID becomes [A, new,
                            // C]; when no stored ID matches, the list stays as it was but success
                            // is still reported.
                            for (storedAddress in user.addressList) {
                                // Matching uses the addressID argument, not the ID in the reply.
                                if (storedAddress.addressID.equals(addressID)) {
                                    user.addressList.removeAt(index)
                                    user.addressList.add(index, address)
                                    // Stop right after changing the list so iteration never
                                    // continues over it.
                                    break
                                }
                                index++
                            }
                            // The caller is notified before showAddressSaved is started in
                            // viewModelScope.
                            onSuccess.invoke()
                            viewModel.viewModelScope.launch {
                                showAddressSaved(
                                    viewModel = viewModel,
                                    activity = activity,
                                    screenName = screenName,
                                    address = address
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    // The exception message goes both into logData and to the caller;
                    // printStackTrace also writes it to standard error.
                    logData.put("exceptionMessage", e.message)
                    onError.invoke(e.message.toString(), logData)
                    MyApplicationKt.logThrowable(e, true)
                    e.printStackTrace()
                }
            } else if (!it.errors.isNullOrEmpty()) {
                // The isNullOrEmpty check just above guarantees that index 0 exists.
                onError.invoke(it.errors!![0].message.toString(), logData)
            } else if (!it.data?.customerAddressUpdate?.userErrors.isNullOrEmpty()) {
                // This branch is reached only with non-null data and at least one userError, which
                // is what the two !! rely on.
                onError.invoke(
                    it.data!!.customerAddressUpdate!!.userErrors[0].message.toString(), logData
                )
            } else {
                // Reached only when data is null and neither error list has entries.
                logData.put("error", "errorMessage is empty")
                onError.invoke("something went wrong", logData)
            }
        }
    }
}
