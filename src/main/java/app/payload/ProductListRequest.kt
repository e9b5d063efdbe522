/*
 * Request listing cart products for an email and app id, all nullable.
 */
package app.payload

import java.util.ArrayList

class ProductListRequest {

    var email:String?=null
    var appid:String?=null
    var products:ArrayList<CartProduct>?=null
}
