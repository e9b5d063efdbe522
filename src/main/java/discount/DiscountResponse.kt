/*
 * Wraps a DiscountData payload, read from the JSON key "data", together with a status string;
 * either may be null.
 */
package discount

import com.google.gson.annotations.SerializedName

data class DiscountResponse(
    @SerializedName("data") var data: DiscountData?,
    @SerializedName("status") var status: String?
) {
    override fun toString(): String = "StackDiscountResponse(data=$data, status=$status)"
}
