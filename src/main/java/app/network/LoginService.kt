/*
 * Every sign-in path ends in useToken or signIn. A Storefront mutation yields a customer access
 * token, useToken saves it with the current time, and signIn queries that token's customer and
 * installs it as User2's current user. mutate and query build a fresh graph client per call and
 * pass only error-free data to onData, while dataOr routes transport failures and GraphQL errors
 * to onFailure. Calls chain: registration runs loginWithShopify after customerCreate, so a
 * successful registration makes three requests.
 */
package app.network

import com.qualaro.model.User2
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.manager.PreferenceManager
import com.shopify.buy3.GraphCallResult
import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID
import org.json.JSONObject

/**
 * Signs customers in against the store's Storefront through the Shopify SDK. Each call ends in
 * one of its two callbacks, run by the SDK call; only building the SDK client can throw instead.
 */
object LoginService {

    /** Signs in with the customer's email and password, which are kept for the next auto login. */
    fun loginWithShopify(email: String, password: String, onSuccess: (User2) -> Unit, onFailure: (Throwable) -> Unit) {
        // Email and password are the input's required fields; the mutation asks back only for the
        // token and the user errors' messages.
        val input = Storefront.CustomerAccessTokenCreateInput(email, password)
        mutate({ root ->
            root.customerAccessTokenCreate(input) { payload ->
                payload.customerAccessToken { it.accessToken() }.customerUserErrors { it.message() }
            }
        }, onFailure) { data ->
            val payload = data.customerAccessTokenCreate
            // Only the first user error is kept; it becomes the failure text when no token comes
            // back.
            val userError = payload?.customerUserErrors?.firstOrNull()?.message
            useToken(payload?.customerAccessToken, userError, { user ->
                PreferenceManager.put("USER EMAIL", email)
                PreferenceManager.put("USER PASSWORD", password)
                onSuccess(user)
            }, onFailure)
        }
    }

    /**
     * Same sign-in as loginWithShopify, for callers that don't need the User2.
     */
    fun loginWithCredentials(email: String, password: String, onSuccess: () -> Unit, onFailure: (Throwable) -> Unit) {
        loginWithShopify(email, password, { onSuccess() }, onFailure)
    }

    /** Signs in with a stored token that is still valid. */
    fun loginWithToken(accessToken: String, onSuccess: () -> Unit, onFailure: (Throwable) -> Unit) {
        // Skips token creation, so the stored token and its renewal time are left as they are.
        signIn(accessToken, { onSuccess() }, onFailure)
    }

    /** Renews a stored token not renewed today, then signs in with the new one. */
    fun loginWithStaleToken(accessToken: String, onSuccess: () -> Unit, onFailure: (Throwable) -> Unit) {
        // The renewed token then replaces the stored one through useToken, which also restamps its
        // time.
        mutate({ root ->
            root.customerAccessTokenRenew(accessToken) { payload ->
                payload.customerAccessToken { it.accessToken() }.userErrors { it.message() }
            }
        }, onFailure) { data ->
            val payload = data.customerAccessTokenRenew
            // The renew payload is read through userErrors, while both create payloads use
            // customerUserErrors.
            val userError = payload?.userErrors?.firstOrNull()?.message
            useToken(payload?.customerAccessToken, userError, { onSuccess() }, onFailure)
        }
    }

    /**
     * Exchanges a multipass token for a customer access token, then follows the same useToken
     * path.
     */
    fun loginWithMultiPassToken(multipassToken: String, onSuccess: () -> Unit, onFailure: (Throwable) -> Unit) {
        mutate({ root ->
            root.customerAccessTokenCreateWithMultipass(multipassToken) { payload ->
                payload.customerAccessToken { it.accessToken() }.customerUserErrors { it.message() }
            }
        }, onFailure) { data ->
            val payload = data.customerAccessTokenCreateWithMultipass
            val userError = payload?.customerUserErrors?.firstOrNull()?.message
            useToken(payload?.customerAccessToken, userError, { onSuccess() }, onFailure)
        }
    }

    /** Creates the customer, then signs in with the new email and password. An empty phone is left out. */
    fun shopifyRegister(
        fName: String,
        lName: String,
        email: String,
        password: String,
        phone: String,
        onSuccess: (User2) -> Unit,
        onFailure: (Throwable) -> Unit
    ) {
        // The setters return the input, so first and last name chain onto the constructor.
        val input = Storefront.CustomerCreateInput(email, password).setFirstName(fName).setLastName(lName)
        // A phone of "" skips setPhone, so the customer is created without a phone.
        if (phone.isNotEmpty()) input.setPhone(phone)
        mutate({ root ->
            root.customerCreate(input) { payload -> payload.customerUserErrors { it.message() } }
        }, onFailure) { data ->
            val userError = data.customerCreate?.customerUserErrors?.firstOrNull()
            // Only user errors are requested, so their absence counts as success; the new account
            // then signs in with another mutation and a customer query. If that sign-in fails, the
            // account still exists but onFailure runs.
            if (userError != null) onFailure(Throwable(userError.message))
            else loginWithShopify(email, password, onSuccess, onFailure)
        }
    }

    /** Passes the address's formatted lines, joined by ", ". */
    fun fetchAddress(addressId: String, onSuccess: (String) -> Unit, onFailure: (Throwable) -> Unit) {
        // node accepts any ID; the inline fragment fills formatted only when the node is a mailing
        // address.
        query({ root ->
            root.node(ID(addressId)) { node -> node.onMailingAddress { it.formatted() } }
        }, onFailure) { data ->
            val address = data.node as? Storefront.MailingAddress
            // A missing node or one of another type fails. Lines ["1 Main St", "Springfield"]
            // become "1 Main St, Springfield".
            if (address != null) onSuccess(address.formatted.joinToString(", "))
            else onFailure(Throwable("No address $addressId"))
        }
    }

    /**
     * Keeps a new token, with today as its last renewal, and signs its customer in. Without a token
     * the payload's first user error is the failure.
     */
    private fun useToken(
        token: Storefront.CustomerAccessToken?,
        userError: String?,
        onSuccess: (User2) -> Unit,
        onFailure: (Throwable) -> Unit
    ) {
        // With neither token nor user error the fixed message is used; returning here leaves any
        // stored token untouched.
        if (token == null) return onFailure(Throwable(userError ?: "No customer access token"))
        PreferenceManager.put("USER ACCESS TOKEN", token.accessToken)
        // The current time in epoch milliseconds, saved next to the token.
        PreferenceManager.put("LAST RETRY TOKEN TIME", System.currentTimeMillis())
        // The token is saved before this call, so it stays stored even if the customer query then
        // fails.
        signIn(token.accessToken, onSuccess, onFailure)
    }

    /** Reads the token's customer and makes it the current user. */
    private fun signIn(accessToken: String, onSuccess: (User2) -> Unit, onFailure: (Throwable) -> Unit) {
        query({ root ->
            root.customer(accessToken) { it.id().email().firstName().lastName().phone() }
        }, onFailure) { data ->
            val customer = data.customer ?: return@query onFailure(Throwable("Customer access token not valid"))
            // A missing first or last name is dropped from name: "Ann" with null gives "Ann", both
            // null give "". org.json's put with a null email or phone leaves that key out.
            val user = JSONObject()
                .put("id", customer.id.toString())
                .put("email", customer.email)
                .put("name", listOfNotNull(customer.firstName, customer.lastName).joinToString(" "))
                .put("phoneNumber", customer.phone)
                .put("accessToken", accessToken)
            // The user object goes under a "data" key; onSuccess then gets the user this call just
            // made current.
            User2.initCurrentUserForLogin(JSONObject().put("data", user))
            onSuccess(User2.getCurrentUser())
        }
    }

    /**
     * Builds a new graph client on every call; onData runs only with data that came back without
     * errors.
     */
    private fun mutate(
        fields: (Storefront.MutationQuery) -> Unit,
        onFailure: (Throwable) -> Unit,
        onData: (Storefront.Mutation) -> Unit
    ) {
        MyApplicationKt.createGraphClient().mutateGraph(Storefront.mutation(fields))
            .enqueue { result -> result.dataOr(onFailure)?.let(onData) }
    }

    /**
     * Same as mutate, for reads on the query root.
     */
    private fun query(
        fields: (Storefront.QueryRootQuery) -> Unit,
        onFailure: (Throwable) -> Unit,
        onData: (Storefront.QueryRoot) -> Unit
    ) {
        MyApplicationKt.createGraphClient().queryGraph(Storefront.query(fields))
            .enqueue { result -> result.dataOr(onFailure)?.let(onData) }
    }

    /** The response's data, or null once onFailure has the call's error or the response's errors. */
    private fun <T> GraphCallResult<T>.dataOr(onFailure: (Throwable) -> Unit): T? {
        // A transport failure passes its error through unchanged.
        val error = when (this) {
            is GraphCallResult.Failure -> error
            is GraphCallResult.Success -> {
                val data = response.data
                // Data is used only when there are no errors at all; partial data that comes with
                // errors is dropped.
                if (!response.hasErrors && data != null) return data
                // Messages join with ", ": errors "A" and "B" give "A, B"; no errors and no data
                // give the fallback text.
                Throwable(response.errors.joinToString { it.message() }.ifEmpty { "Empty Storefront response" })
            }
        }
        // Every failure case reaches here, so onData and onFailure never both run for one result.
        onFailure(error)
        return null
    }
}
