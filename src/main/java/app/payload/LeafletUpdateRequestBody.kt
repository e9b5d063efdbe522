package app.payload

import com.google.gson.annotations.SerializedName

/** A registered leaflet device's changed settings; a field left null keeps its registered value. */
data class LeafletUpdateRequestBody(
    @SerializedName("language")
    val language: String? = null,

    @SerializedName("timezone")
    val timezone: String? = null
)
