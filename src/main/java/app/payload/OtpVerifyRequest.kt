/*
 * Email and OTP pair for verification; both are required, non-null, and printed by toString.
 */
package app.payload

import com.google.gson.annotations.SerializedName

data class OtpVerifyRequest(
    @SerializedName("email")
    val email: String,

    @SerializedName("otp")
    val otp: String
) {
    override fun toString() = "SuperAdminOtpVerifyRequest(email=$email, otp=$otp)"
}
