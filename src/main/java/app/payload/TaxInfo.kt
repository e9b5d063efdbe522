/*
 * Tax amount, held as a string, plus whether it is included; both are mutable, nullable and null
 * by default.
 */
package app.payload

import com.google.gson.annotations.SerializedName

data class TaxInfo (
    @SerializedName("amount")
    var amount: String? = null,
    @SerializedName("included")
    var included: Boolean? = null

) {
    override fun toString(): String {
        return "Tax(amount=$amount, included=$included)"
    }
}
