/*
 * Runs account registration and its supporting lookups, delegating to RegisterRepository and, for
 * one sign-up path, to LoginService. Most methods check MyApplicationKt.isNetworkAvailable first
 * and forward results to the caller's callbacks. When the country-code lookup or account
 * registration fails, the failure is logged through DatadogLogs with CheckoutSource.REGISTER and
 * an EventAction before the error callback runs. fetchRewardPoints returns nothing to the caller;
 * it writes the parsed points onto the current User2, so currentRewardPoints changes only after
 * that call succeeds.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import app.payload.QualaroRegisterRequest
import com.qualaro.robin.kotlin.data.model.response.CountryCodeResponse
import com.qualaro.model.AppConstants
import com.qualaro.model.User2
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.utility.AppUtils
import com.qualaro.robin.kotlin.utility.DatadogLogs
import com.qualaro.robin.kotlin.utility.UtilityConstants
import app.network.LoginService
import app.repository.RegisterRepository
import tracking.TrackerType
import logging.CheckoutSource
import analytics.EventAction
import logging.LogLevel
import okhttp3.ResponseBody
import org.json.JSONObject

class RegisterViewModel(private val repository: RegisterRepository) : ViewModel() {

    /**
     * When offline, neither callback is invoked and the method simply returns.
     */
    fun fetchCountryCodes(
        onQualaroRegisterCountryCodeSuccess: (CountryCodeResponse) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        try {
            if (MyApplicationKt.isNetworkAvailable()) {
                repository.getCountryCodes().execute(
                    onError = {
                        val event=CheckoutSource.REGISTER.value
                        val type=EventAction.REGISTER_PHONE_CODE.value
                        DatadogLogs.logError(event,type,it)
                        onErrorReturn(it) },
                    onSuccess = {
                        onQualaroRegisterCountryCodeSuccess.invoke(it)
                    }
                )
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    fun fetchRewardPoints() {
        try {
            if (MyApplicationKt.isNetworkAvailable()) {
                // On success the body is parsed as JSON and its current_points string is converted
                // to Float. For example, {"current_points":"12.5"} sets currentRewardPoints to
                // 12.5f. A missing key or non-numeric text throws inside the success handler.
                repository.getStoreCredits().execute(
                    onError = {
                        val message = it.message
                        if (message != null) {
                            // Records a REWARDS integration metric at ERROR level with
                            // TrackerType.ERROR_TRACKER, filling the unused fields with
                            // AppConstants.EMPTY_STRING. A throwable whose message is null
                            // produces no log.
                            AppUtils.logIntegrationMetric(
                                UtilityConstants.Integrations.REWARDS.value,
                                AppConstants.EMPTY_STRING,
                                0,
                                true,
                                message,
                                AppConstants.EMPTY_STRING,
                                AppConstants.EMPTY_STRING,
                                AppConstants.EMPTY_STRING,
                                AppConstants.EMPTY_STRING,
                                AppConstants.EMPTY_STRING,
                                LogLevel.ERROR, TrackerType.ERROR_TRACKER
                            )
                        }
                    },
                    onSuccess = {
                        User2.getCurrentUser().currentRewardPoints =
                            JSONObject(it.string()).getString("current_points")
                                .toFloat()
                    }
                )
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Passes first name, last name, email, password and phone to LoginService in that order. The
     * first lambda forwards the resulting User2 and the second forwards the failure.
     */
    fun registerShopify(
        fName: String,
        lName: String,
        email: String,
        password: String,
        phone: String,
        onShopifyRegisterSuccess: (User2) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        try {
            if (MyApplicationKt.isNetworkAvailable()) {
                LoginService.shopifyRegister(
                    fName,
                    lName,
                    email,
                    password,
                    phone,
                    {
                        onShopifyRegisterSuccess.invoke(it)
                    },
                    {
                        onErrorReturn.invoke(it)
                    })
            } else {
                onErrorReturn.invoke(Throwable("NO INTERNET CONNECTION"))
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Offline, no request is made, and in neither case does the caller hear about the outcome.
     */
    fun preloadSession() {
        if (MyApplicationKt.isNetworkAvailable()) {
            // The result is not used here
            repository.tagShopifyUser().execute(
                {
                }, {
                })
        }
    }

    /**
     * Sends the register request, logging failures with EventAction.REGISTER rather than the
     * REGISTER_PHONE_CODE used by the country-code lookup. The raw ResponseBody from a success is
     * left for the caller to parse. Unlike fetchCountryCodes, this method has no try/catch and
     * reports the offline case to onErrorReturn.
     */
    fun registerAccount(
        qualaroRegisterRequestBody: QualaroRegisterRequest,
        onQualaroRegisterSuccess: (ResponseBody) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            repository.registerQualaro(qualaroRegisterRequestBody).execute(
                onError = {
                    val event=CheckoutSource.REGISTER.value
                    val type=EventAction.REGISTER.value
                    DatadogLogs.logError(event,type,it)
                    onErrorReturn(it) },
                onSuccess = {
                    onQualaroRegisterSuccess.invoke(it)
                }
            )
        } else {
            onErrorReturn.invoke(Throwable("NO INTERNET CONNECTION"))
        }
    }


}
