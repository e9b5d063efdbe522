/*
 * Pairs a store reference with an email for QR verification; both fields are required and
 * non-null.
 */
package app.payload

import com.google.gson.annotations.SerializedName

data class QrVerifyRequest(
    @SerializedName("storeReference")
    val storeReference: String,

    @SerializedName("email")
    val email: String
) {
    override fun toString() = "SuperAdminQrVerifyRequest(storeReference=$storeReference, email=$email)"
}
