/*
 * Tracking event linking a type to a product, variant and user, with UserDetails nested; lacking
 * @SerializedName, Gson would use property names as keys.
 */
package app.payload

data class TrackEvent(
    val type: String,
    val productName: String,
    val variant: String,
    val variantId: String,
    val prdouctid: String,
    val userId: String,
    val userDet: UserDetails,
){
    override fun toString(): String {
        return "TrackObject(type=$type, productName=$productName, variant=$variant, variantId=$variantId, prdouctid=$prdouctid, userId=$userId, userDet=$userDet)"
    }
}
