/*
 * Exposes three login steps (email login, phone login and OTP verification), each forwarding a
 * request to the repository and reporting back through a pair of caller-supplied callbacks. Every
 * method first checks connectivity through MyApplicationKt. When offline, it calls the error
 * callback directly and never touches the repository. When online, it subscribes to the
 * repository's result, passing the first subscribe lambda's value to the error callback and the
 * second's to the success callback. No state is kept between calls, so the methods can run in any
 * order.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import app.repository.OtpLoginRepository
import app.payload.LoginWithEmailRequest
import app.payload.LoginWithPhoneRequest
import app.payload.OtpVerifyRequest
import com.qualaro.robin.kotlin.data.model.response.LoginResponse
import com.qualaro.robin.kotlin.data.model.response.OtpVerifyResponse
import com.qualaro.robin.kotlin.MyApplicationKt

class LoginViewModel(private val repository: OtpLoginRepository) : ViewModel() {

    fun loginWithEmail(
        loginWithEmailRequest: LoginWithEmailRequest,
        loginWithEmailResponse: (LoginResponse) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            repository.loginWithEmail(loginWithEmailRequest)
                .subscribe({
                    onErrorReturn.invoke(it)
                }, {
                    loginWithEmailResponse.invoke(it)
                })
        } else {
            // The offline error is delivered synchronously, before this method returns, and is
            // passed to the callback rather than thrown.
            onErrorReturn.invoke(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun loginWithPhone(
        loginWithPhoneRequest: LoginWithPhoneRequest,
        loginWithPhone: (LoginResponse) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            repository.loginWithPhone(loginWithPhoneRequest)
                .subscribe({
                    onErrorReturn.invoke(it)
                }, {
                    loginWithPhone.invoke(it)
                })
        } else {
            onErrorReturn.invoke(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun verifyOtp(
        otpVerifyRequest: OtpVerifyRequest,
        verifyOTPResponse: (OtpVerifyResponse) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            repository.verifyOtp(otpVerifyRequest)
                .subscribe({
                    onErrorReturn.invoke(it)
                }, {
                    verifyOTPResponse.invoke(it)
                })
        } else {
            onErrorReturn.invoke(Throwable("NO INTERNET CONNECTION"))
        }
    }
}
