/*
 * One-field body; Gson writes appId under its annotated key.
 */
package app.payload

import com.google.gson.annotations.SerializedName

/**
 * Body of the app-init call. The store's app id is sent under the JSON key appId.
 */
data class AppInitRequest(
    @SerializedName("appId")
    val appId: String
) {
    /**
     * Gives the same text as the generated data-class toString.
     */
    override fun toString() = "AppInitRequest(appId=$appId)"
}
