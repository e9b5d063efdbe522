/*
 * Cart line with a nullable productId; variantId is never null and defaults to
 * AppConstants.EMPTY_STRING.
 */
package app.payload

import com.qualaro.model.AppConstants

class CartProduct {

    var productId:String?=null
    var variantId:String= AppConstants.EMPTY_STRING
}
