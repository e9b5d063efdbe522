/*
 * Gson body pairing an image and its type with an app id, sent as appId.
 */
package app.payload

import com.google.gson.annotations.SerializedName

class AppImageRequest {
    @SerializedName("appId")
    var appid: Int ?=null

    @SerializedName("image")
    var image: String ?=null

    @SerializedName("imageType")
    var imageType: String ?=null
}
