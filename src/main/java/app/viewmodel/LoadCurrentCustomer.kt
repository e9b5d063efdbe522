/*
 * Posts a GraphQL customer query to the customer-account API, with the token as the Authorization
 * header. It then reshapes the returned customer into the login JSON that
 * User2.initCurrentUserForLogin takes. GraphQL, parsing and network failures all go to onError
 * together with logData, which has the cause added to it first.
 */
package app.viewmodel

import com.qualaro.model.AppConstants
import com.qualaro.model.User2
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Loads the signed-in customer from the Customer Account API and signs them in as the current
 * user, with [token] as their access token.
 */
suspend fun loadCurrentCustomer(
    token: String,
    logData: JSONObject,
    viewModel: NewCustomerAccountViewModel,
    onSuccess: () -> Unit,
    onError: (String, JSONObject) -> Unit
) {
    val url = AppConstants.CUSTOMER_ACCOUNT_URL + "/" + AppConstants.SHOPIFY_STORE_ID + "/account/customer/api/2025-04/graphql"
    val query = "query { customer { id firstName lastName emailAddress { emailAddress } phoneNumber { phoneNumber } } }"
    val request = Request.Builder().url(url)
        .post(JSONObject().put("query", query).toString().toRequestBody("application/json".toMediaType()))
        .addHeader("Content-Type", "application/json").addHeader("Authorization", token)
        .build()
    try {
        // A null body returns without calling either callback; a body that is not JSON makes
        // JSONObject throw, and the catch below reports it.
        val body = JSONObject(OkHttpClient().newCall(request).execute().body?.string() ?: return)
        val customer = body.optJSONObject("data")?.optJSONObject("customer")
        if (customer == null) {
            // Only the first GraphQL error is reported, and the same text is written into logData.
            val message = body.optJSONArray("errors")?.optJSONObject(0)?.optString("message") ?: "something went wrong"
            logData.put("error", message)
            onError(message, logData)
            return
        }
        // The name is first and last name joined by a space and trimmed, so "Ann" and "" give
        // "Ann"; a missing email or phone object becomes an empty string.
        User2.initCurrentUserForLogin(JSONObject().put("data", JSONObject()
            .put("id", customer.optString("id"))
            .put("email", customer.optJSONObject("emailAddress")?.optString("emailAddress").orEmpty())
            .put("name", "${customer.optString("firstName")} ${customer.optString("lastName")}".trim())
            .put("phoneNumber", customer.optJSONObject("phoneNumber")?.optString("phoneNumber").orEmpty())
            .put("accessToken", token)))
        onSuccess()
    } catch (e: Exception) {
        logData.put("exceptionMessage", e.message)
        onError(e.message.toString(), logData)
    }
}
