/*
 * Implements OtpLoginRepository over OTPLoginApi. Each method captures its request and returns a
 * CoroutineTask built with Dispatchers.IO and Dispatchers.Main. The api call and await happen only
 * inside produceResult, so no request is sent until the task runs.
 */
package app.repository

import android.content.Context
import app.payload.LoginWithEmailRequest
import app.payload.LoginWithPhoneRequest
import app.payload.OtpVerifyRequest
import com.qualaro.robin.kotlin.data.model.response.LoginResponse
import com.qualaro.robin.kotlin.data.model.response.OtpVerifyResponse
import com.qualaro.robin.kotlin.data.network.OTPLoginApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import kotlinx.coroutines.Dispatchers

class OtpLoginRepositoryImpl(private val context: Context, private val otpLoginApi: OTPLoginApi) :
        OtpLoginRepository {

    override fun loginWithEmail(loginWithEmailRequest: LoginWithEmailRequest): CoroutineTask<LoginResponse> {
        // All three methods here pass the same two dispatchers in the same order.
        return object : CoroutineTask<LoginResponse>(
                Dispatchers.IO,
                Dispatchers.Main
        ) {
            override suspend fun produceResult(): LoginResponse {
                // Exceptions from the call or from await() propagate out of produceResult
                // uncaught.
                return otpLoginApi.loginWithEmailAsync(loginWithEmailRequest).await()
            }
        }
    }

    override fun loginWithPhone(loginWithPhoneRequest: LoginWithPhoneRequest): CoroutineTask<LoginResponse> {
        return object : CoroutineTask<LoginResponse>(
                Dispatchers.IO,
                Dispatchers.Main
        ) {
            override suspend fun produceResult(): LoginResponse {
                // Phone logins go to loginWithPhoneNumberAsync, and the request object is
                // forwarded unchanged.
                return otpLoginApi.loginWithPhoneNumberAsync(loginWithPhoneRequest).await()
            }
        }
    }

    override fun verifyOtp(otpVerifyRequest : OtpVerifyRequest): CoroutineTask<OtpVerifyResponse> {
        return object : CoroutineTask<OtpVerifyResponse>(
                Dispatchers.IO,
                Dispatchers.Main
        ) {
            override suspend fun produceResult(): OtpVerifyResponse {
                // Returns OtpVerifyResponse, not LoginResponse like the two login methods.
                return otpLoginApi.verifyOTPAsync(otpVerifyRequest).await()
            }
        }
    }



}
