/*
 * Wraps login, session, reward-point, country-list and account-deletion requests so that callers
 * receive plain success and error callbacks instead of dealing with the network layer. Each method
 * first checks MyApplicationKt.isNetworkAvailable(). When offline, the methods that take callbacks
 * report a Throwable with the message "NO INTERNET CONNECTION", while syncSession and
 * refreshRewardPoints do nothing at all. Most requests go through the injected LoginRepository,
 * whose execute takes the failure handler first and the success handler second. Shopify login goes
 * through LoginService instead.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import app.network.LoginService
import app.payload.LoginRequestBody
import app.payload.SocialLoginRequest
import app.repository.LoginRepository
import com.qualaro.model.AppConstants
import com.qualaro.model.User2
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.model.response.DeleteCustomerResponse
import com.qualaro.robin.kotlin.utility.AppUtils
import com.qualaro.robin.kotlin.utility.DatadogLogs
import com.qualaro.robin.kotlin.utility.UtilityConstants
import logging.CheckoutSource
import analytics.EventAction
import logging.LogLevel
import okhttp3.ResponseBody
import org.json.JSONObject
import tracking.TrackerType

/**
 * Holds no state beyond the repository. Results reach the caller only through the passed callbacks
 * or, for reward points, through the current User2.
 */
class AccountViewModel constructor(
    private val repository: LoginRepository
) : ViewModel() {

    fun loginWithSocial(
        loginWithSocial: SocialLoginRequest,
        onLoginWithSocialSuccess: (ResponseBody) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            repository.loginWithSocial(loginWithSocial)
                .execute(
                    {
                        // The failure is logged under the LOGIN source and action before it is
                        // forwarded, so the caller receives the same Throwable after it has been
                        // recorded.
                        DatadogLogs.logError(
                            CheckoutSource.LOGIN.value,
                            EventAction.LOGIN.value,
                            it
                        )
                        onErrorReturn(it)
                    },
                    {
                        onLoginWithSocialSuccess(it)
                    }
                )
        } else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun loginWithShopify(
        email: String,
        password: String,
        onLoginWithShopifySuccess: (User2) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            // LoginService takes the success lambda before the failure lambda, which is the
            // reverse of the repository execute calls in this class. Swapping them would send
            // users to the error path. Failures here go through logException rather than logError.
            LoginService.loginWithShopify(email,
                password,
                {
                    onLoginWithShopifySuccess(it)
                },
                {
                    DatadogLogs.logException(CheckoutSource.LOGIN.value, EventAction.LOGIN.value, it)
                    onErrorReturn(it)
                })
        } else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun login(
        qualaroLoginRequestBody: LoginRequestBody,
        onQualaroLoginSuccess: (ResponseBody) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            // The ResponseBody is passed on unread, so reading and consuming it is left to
            // onQualaroLoginSuccess.
            repository.qualaroLogin(qualaroLoginRequestBody)
                .execute(
                    {
                        DatadogLogs.logError(
                            CheckoutSource.LOGIN.value,
                            EventAction.LOGIN.value,
                            it
                        )
                        onErrorReturn(it)
                    },
                    { onQualaroLoginSuccess(it) }
                )
        } else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }

    /**
     * Both outcomes are ignored, and nothing happens when offline, so callers never learn whether
     * the Shopify tagging request ran or succeeded.
     */
    fun syncSession() {
        if (MyApplicationKt.isNetworkAvailable()) {
            repository.tagShopifyUser()
                .execute(
                    {},
                    {

                    }
                )
        }
    }

    fun refreshRewardPoints() {
        if (MyApplicationKt.isNetworkAvailable()) {
            repository.getStoreCredits()
                .execute(
                    { error ->
                        error.message?.let {
                            // This runs only when the error has a non-null message, so a Throwable
                            // without a message is dropped without any metric.
                            AppUtils.logIntegrationMetric(
                                UtilityConstants.Integrations.REWARDS.label,
                                AppConstants.EMPTY_STRING,
                                0,
                                true,
                                it,
                                AppConstants.EMPTY_STRING,
                                AppConstants.EMPTY_STRING,
                                AppConstants.EMPTY_STRING,
                                AppConstants.EMPTY_STRING,
                                AppConstants.EMPTY_STRING,
                                LogLevel.ERROR,
                                TrackerType.ERROR_TRACKER
                            )
                        }
                    },
                    {
                        // The body is parsed as one JSON object and "current_points" is read as
                        // text. For example, {"current_points":"42.5"} yields 42.5f. A missing key
                        // or non-numeric text makes getString or toFloat throw inside this success
                        // handler.
                        val responseObject = JSONObject(it.string())
                        val points = responseObject.getString("current_points").toFloat()
                        // The points are written onto the shared current user rather than
                        // returned, and nothing is notified. Screens must read currentRewardPoints
                        // after this request finishes.
                        User2.getCurrentUser().currentRewardPoints = points
                    }
                )
        }
    }

    fun getCountries(
        getCountryList: (ResponseBody) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            repository.getCountryList()
                .execute(
                    {
                        // Failures are tagged with the LOGIN_COUNTRY action, so they can be told
                        // apart from sign-in failures that share the LOGIN source.
                        DatadogLogs.logError(
                            CheckoutSource.LOGIN.value,
                            EventAction.LOGIN_COUNTRY.value,
                            it
                        )
                        onErrorReturn(it)
                    },
                    { getCountryList(it) }
                )
        } else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }
    fun deleteCustomer(appId:String,
        customerId: String,
        userDeleteSuccess: (DeleteCustomerResponse) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            // Unlike the login requests, failures here are forwarded without any Datadog logging.
            // The app id is passed before the customer id.
            repository.deleteUserAccount(appId,customerId)
                .execute(
                    { onErrorReturn(it) },
                    {
                        userDeleteSuccess(it)
                    }
                )
        } else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }
}
