/*
 * Declares one-time-password login. A login is started by email or by phone, both of which yield
 * LoginResponse, and the code is then verified, which yields OtpVerifyResponse. The companion
 * factory builds OtpLoginRepositoryImpl from a Context and an OTPLoginApi passed positionally.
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
import app.factory.ServiceFactory

interface OtpLoginRepository {

    companion object OtpLoginRepositoryFactory : ServiceFactory<OtpLoginRepository>() {

        override fun create(vararg args: Any?): OtpLoginRepository {
            try {
                val context = args[0] as? Context ?: throw IllegalArgumentException("args[0] must be a Context")
                val api = args[1] as? OTPLoginApi ?: throw IllegalArgumentException("args[1] must be a OTPLoginRepository")
                return OtpLoginRepositoryImpl(context, api)
            } catch (e: Exception) {
                // e.message may be null; in that case toString() makes the RuntimeException's
                // message the literal text null.
                throw RuntimeException(e.message.toString())
            }
        }
    }

    fun loginWithEmail(loginWithEmailRequest : LoginWithEmailRequest)  : CoroutineTask<LoginResponse>

    fun loginWithPhone(loginWithPhoneRequest: LoginWithPhoneRequest)  : CoroutineTask<LoginResponse>


    /**
     * Takes its own OtpVerifyRequest; nothing here links it to the earlier login call.
     */
    fun verifyOtp(otpVerifyRequest: OtpVerifyRequest)  : CoroutineTask<OtpVerifyResponse>
}
