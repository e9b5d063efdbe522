/*
 * Describes a device's available and current screen size, timezone, language and fingerprint for
 * registration, with Gson mapping each property to a snake_case JSON key.
 */
package app.payload

import com.google.gson.annotations.SerializedName

data class DeviceRegisterRequest(
    @SerializedName("available_width")
    val availableWidth: Int? = null,
    
    @SerializedName("current_height")
    val currentHeight: Int? = null,
    
    @SerializedName("current_width")
    val currentWidth: Int? = null,
    
    @SerializedName("timezone")
    val timezone: String? = null,
    
    @SerializedName("fingerprint")
    val fingerprint: String? = null,
    
    @SerializedName("language")
    val language: String? = null,
    
    @SerializedName("available_height")
    val availableHeight: Int? = null
) {
    /**
     * Every field is optional and null by default, so Gson leaves unset fields out unless null
     * serialization is turned on; this string prints all seven fields.
     */
    override fun toString(): String {
        return "LeafletRegisterRequestBody(availableWidth=$availableWidth, currentHeight=$currentHeight, currentWidth=$currentWidth, timezone=$timezone, fingerprint=$fingerprint, language=$language, availableHeight=$availableHeight)"
    }
}
