/*
 * Gson request body pairing an event name, did and Int timestamp with its EventInfo attributes.
 */
package analytics

import com.google.gson.annotations.SerializedName

data class GrowlyticsTrackEventRequest(
    @SerializedName("did")
    var did: String?,

    @SerializedName("info")
    var info: List<EventInfo>?,

    @SerializedName("name")
    var name: String?,

    @SerializedName("timestamp")
    var timestamp: Int?
)
