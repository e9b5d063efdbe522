/*
 * Holds one named, typed event attribute whose value may be any Gson-serializable object.
 */
package analytics

import com.google.gson.annotations.SerializedName

data class EventInfo(
    @SerializedName("name")
    var name: String?,

    @SerializedName("type")
    var type: String?,

    @SerializedName("value")
    var value: Any?
)
