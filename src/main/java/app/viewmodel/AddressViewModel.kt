/*
 * A ViewModel that reports address results through callbacks instead of observable state.
 * fetchAddress checks connectivity and then hands the request to LoginService. deleteAddress
 * builds a GraphQL customerAddressDelete mutation and posts it with OkHttp on an IO coroutine. It
 * parses the reply into AddressDeleteResponse and turns it into either a success carrying the
 * deleted id or a failure carrying a message.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import logging.CheckoutSource
import app.network.LoginService
import app.repository.MyAddressRepository
import com.google.gson.Gson
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.model.response.AddressDeleteResponse
import com.qualaro.robin.kotlin.utility.DatadogLogs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

class AddressViewModel( private val repository: MyAddressRepository,) : ViewModel() {
    fun fetchAddress(
        addressId: String,
        onSuccessString: (String) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        // When offline, the error callback runs at once on the caller's thread and no request is
        // made.
        if (MyApplicationKt.isNetworkAvailable()) {
            LoginService.fetchAddress(addressId,
                { onSuccessString(it) },
                { onErrorReturn(it) })
        } else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun deleteAddress(
        token: String,
        addressId: String,
        onDeletedAddressSuccess: (String) -> Unit,
        onDeletedAddressFailure: (String) -> Unit
    ) {

        // This try only sees exceptions raised while the request is built and the coroutine is
        // launched. Exceptions inside the coroutine go to the inner handlers.
        try {
            val client = OkHttpClient()
            val jsonType = "application/json".toMediaType()
            // Gson serializes the nested map, so the body becomes {"query": ..., "variables":
            // {"addressId": ...}}. This matches the $addressId variable declared in the mutation.
            val variables = mapOf("addressId" to addressId)
            val requestBodyMap = mapOf(
                "query" to "mutation customerAddressDelete(\$addressId: ID!) {  customerAddressDelete(addressId: \$addressId) {   deletedAddressId    userErrors {      field      message    }  } }\n",
                "variables" to variables
            )

            val requestBody =
                Gson().toJson(requestBodyMap).toRequestBody(jsonType)

            // The token is sent unchanged as the Authorization header, so the caller must supply
            // any scheme prefix it needs.
            val request = Request.Builder()
                .url("${AppConstants.CUSTOMER_ACCOUNT_URL}/${AppConstants.SHOPIFY_STORE_ID}/account/customer/api/2024-04/graphql")
                .post(requestBody)
                .addHeader("Content-Type", "application/json")
                .addHeader("Authorization", token)
                .build()
            // execute() blocks, so it runs on the IO dispatcher, and both callbacks are invoked on
            // that background thread. A network failure or timeout reaches the failure callback.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    client.newCall(request).execute().body?.string()
                } catch (e: IOException) {
                    onDeletedAddressFailure("Something went wrong")
                    return@launch
                }.let {
                    val deleteCustomerJsonResponse = try {
                        // A null body yields null here, which falls through to the generic
                        // failure; a non-JSON body is reported once, here.
                        Gson().fromJson(it, AddressDeleteResponse::class.java)
                    } catch (e: Exception) {
                        onDeletedAddressFailure("Error while deleting the address")
                        // Returning from let skips the null and userErrors checks below, so the
                        // caller receives only this one failure.
                        return@let
                    }
                    if (deleteCustomerJsonResponse != null) {

                        // Success needs data present and userErrors null or empty. For example,
                        // data with userErrors [] goes on to check the id, while one user error
                        // takes the else branch.
                        if (deleteCustomerJsonResponse.data != null && deleteCustomerJsonResponse.data?.customerAddressDelete?.userErrors.isNullOrEmpty()) {
                            //delete success
                            val deletedAddressId =
                                deleteCustomerJsonResponse.data?.customerAddressDelete?.deletedAddressId
                            // A missing or empty deletedAddressId is treated as failure even when
                            // there are no user errors.
                            if (deletedAddressId.isNullOrEmpty()) {
                                onDeletedAddressFailure("Something went wrong")

                            } else {
                                onDeletedAddressSuccess(deletedAddressId)
                            }
                        } else {
                            //delete failed
                            val errorMessage =
                                deleteCustomerJsonResponse.data?.customerAddressDelete?.userErrors?.get(
                                    0
                                )?.message.toString()
                            // The message is taken from the first user error only. If data is
                            // null, the safe-call chain yields null and toString() turns it into
                            // the literal string "null".
                            onDeletedAddressFailure(errorMessage)
                        }
                    } else {
                        //some thing went wrong
                        onDeletedAddressFailure("Something went wrong")
                    }
                }
            }
        } catch (e: Exception) {
            onDeletedAddressFailure("Something went wrong")
            // The exception is logged under the MY_ADDRESS checkout source with the operation name
            // before the stack trace is printed.
            DatadogLogs.logException(CheckoutSource.MY_ADDRESS.value, "deleteAddress", e)
            e.printStackTrace()
        }
    }
}
