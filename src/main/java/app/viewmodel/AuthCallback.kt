/*
 * Callback contract through which a login attempt reports a LoginResponse or a failure.
 */
package app.viewmodel

import com.qualaro.robin.kotlin.data.model.response.LoginResponse

interface AuthCallback {
    fun onSuccess(response: LoginResponse)
    fun onError(error: Throwable)
}
