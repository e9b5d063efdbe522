/*
 * Fetches the current customer's saved addresses through a GraphQL POST, copies them into the
 * current User2, and reports the outcome through the two callbacks. fetch builds a new
 * OkHttpClient on each call and sends token as the Authorization header. It parses the body with
 * Gson into GraphQlResponse and sends parse, GraphQL and processing failures to onError, logging
 * each to DatadogLogs under tag. On success it rewrites the user's address list, picks a default
 * address and then calls onSuccess with the whole parsed response. If there is no current user,
 * neither callback runs after a successful parse.
 */
package app.viewmodel

import com.google.gson.Gson
import com.qualaro.model.Address
import com.qualaro.model.AppConstants
import com.qualaro.model.User2
import com.qualaro.robin.kotlin.CrashReporter
import com.qualaro.robin.kotlin.data.model.response.GraphQlResponse
import com.qualaro.robin.kotlin.utility.DatadogLogs
import logging.LogLevel
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException
import org.json.JSONObject
import tracking.TrackerType

class CustomerAddressFetcher(
    private val token: String,
    private val tag: String,
    private val onError: (String) -> Unit,
    private val onSuccess: (GraphQlResponse) -> Unit,
) {

    /**
     * Blocking: execute() runs on the calling thread. A null body calls neither callback; a network
     * failure and a body Gson cannot parse reach onError.
     */
    suspend fun fetch() {
        val client = OkHttpClient()
        val mediaType = "application/json".toMediaType()
        // The URL is the customer account base plus the store id and a fixed GraphQL path.
        val url = AppConstants.CUSTOMER_ACCOUNT_URL + "/" + AppConstants.SHOPIFY_STORE_ID + "/account/customer/api/2025-04/graphql"

        // Asks for the customer's names, the default address id and the first 50 address nodes
        // with their fields, so at most 50 addresses come back; variables is empty.
        val bodyJson = "{\"query\":\"query {\\n    customer{\\n      defaultAddress {\\n        id\\n    }  \\n         firstName,lastName, addresses(first: 50) {\\n      \\n      nodes {\\n        address1\\n        address2\\n        city\\n        company\\n        country\\n        firstName\\n        id\\n        lastName\\n        name\\n        province\\n        zip\\n   phoneNumber\\n   }\\n    }\\n    }\\n  }\"" +
                ",\"variables\":{}}"

        val requestBody = bodyJson.toRequestBody(mediaType)

        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .addHeader("Content-Type", "application/json")
            .addHeader("Authorization", token)
            .build()

        // Only IOException is caught here, and the early return means a network failure reaches
        // onError without being sent to DatadogLogs.
        val response = try {
            client.newCall(request).execute()
        } catch (e: IOException) {
            onError(e.message.toString())
            return
        }
        // string() consumes the body, so it is read once and kept in output.
        val output = response.body?.string()

        // This log object is shared by every error path below; each one adds exceptionMessage
        // before sending it.
        val log = JSONObject().apply {
            put("url", url)
            put("body", requestBody)
        }

        output?.let { json ->
            val responseData = try {
                // On a parse failure the catch yields null, so the block below is skipped once
                // onError has run.
                Gson().fromJson(json, GraphQlResponse::class.java)
            } catch (e: Exception) {
                log.put("exceptionMessage", e.message)
                DatadogLogs.logEvent(tag, "fetchCustomerAddress", log, LogLevel.ERROR, TrackerType.ERROR_TRACKER)
                onError(e.message.toString())
                null
            }

            responseData?.let { data ->
                try {
                    // Any non-empty errors list stops processing before the user is touched, and
                    // only the first error's message is passed on.
                    if (data.errors?.isNotEmpty() == true) {
                        val errorMessage = data.errors!![0].message.toString()
                        log.put("exceptionMessage", errorMessage)
                        DatadogLogs.logEvent(tag, "fetchCustomerAddress", log, LogLevel.ERROR, TrackerType.ERROR_TRACKER)
                        onError(errorMessage)
                        return
                    }

                    // A missing current user skips everything below, including both callbacks.
                    val currentUser = User2.getCurrentUser()
                    currentUser?.let {
                        var defaultAddressID = ""
                        data.data?.customer?.addresses?.nodes?.let { nodes ->
                            // The user is looked up again before the addresses are added. The
                            // fetched list replaces the one held, so a second fetch adds no copies.
                            User2.getCurrentUser()?.let { user ->
                                user.addressList.clear()
                                // A null node still adds an Address, and all of its fields are
                                // null.
                                nodes.forEachIndexed { _, node ->
                                    val address = Address().apply {
                                        address1 = node?.address1
                                        address2 = node?.address2
                                        city = node?.city
                                        company = node?.company
                                        country = node?.country
                                        firstName = node?.firstName
                                        lastName = node?.lastName
                                        zipcode = node?.zip
                                        state = node?.province
                                        phone = node?.phoneNumber
                                        addressID = node?.id
                                        defaultAddressID = data.data?.customer?.defaultAddress?.id.orEmpty()
                                    }
                                    user.addressList.add(address)
                                }
                            }
                        }

                        // Matches against the whole list. If several match, the last match wins.
                        if (defaultAddressID.isNotBlank()) {
                            // Ids are compared with equals on the stored address ids.
                            currentUser.addressList.forEachIndexed { i, addr ->
                                if (addr.addressID.equals(defaultAddressID)) {
                                    currentUser.defaultAddress = currentUser.addressList[i]
                                }
                            }
                        } else if (currentUser.defaultAddress == null && currentUser.addressList.isNotEmpty()) {
                            // With no default id in the response, an existing default is kept;
                            // otherwise the first address becomes the default, e.g. [A, B] with no
                            // default gives A.
                            currentUser.defaultAddress = currentUser.addressList[0]
                        }

                        // The callback gets the raw parsed response, not the user's updated list.
                        onSuccess(data)
                    }

                } catch (e: Exception) {
                    // An exception thrown inside onSuccess is caught here too, so onError can
                    // follow a call to onSuccess.
                    CrashReporter.logException(e, isLogToServer = true)
                    onError(e.message.toString())
                    log.put("exceptionMessage", e.message.toString())
                    DatadogLogs.logEvent(tag, "fetchCustomerAddress", log, LogLevel.ERROR, TrackerType.ERROR_TRACKER)
                    e.printStackTrace()
                }
            }
        }
    }
}
