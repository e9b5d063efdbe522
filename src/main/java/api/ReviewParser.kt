/*
 * Turns one reviews-integration product entry into a Product, and signals a bad entry by throwing
 * rather than by returning null.
 */
package api

import com.qualaro.model.Product
import org.json.JSONException
import org.json.JSONObject

/** Reads the products that the backend's reviews integration adds to a product list into the model. */
object ReviewParser {

    /**
     * The product of one kr_products entry, wrapped as {"product": entry} (see [ProductParser] for
     * its keys). Throws JSONException for an entry without a product or a productId, so the caller
     * skips it.
     */
    @JvmStatic
    fun parseKrProduct(json: JSONObject): Product {
        // getJSONObject throws JSONException when "product" is missing or not an object, the same
        // exception the productId check uses.
        val product = ProductParser.readProduct(json.getJSONObject("product"))
        if (product.productID.isEmpty()) throw JSONException("kr product without productId")
        return product
    }
}
