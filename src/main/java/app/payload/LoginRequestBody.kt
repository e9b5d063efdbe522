/*
 * Gson serializes this by the annotated keys, independent of the property names.
 */
package app.payload

import com.google.gson.annotations.SerializedName

/**
 * Email and password login against the store, sent as JSON with the keys email, password and
 * appId. toString leaves the password out so the body can be logged.
 */
data class LoginRequestBody(
    @SerializedName("email")
    val email: String,

    @SerializedName("password")
    val password: String,

    @SerializedName("appId")
    val appId: String
) {
    /**
     * Because this is an explicit override, a field added later appears here only if it is listed.
     */
    override fun toString() = "LoginRequestBody(email=$email, appId=$appId)"
}
