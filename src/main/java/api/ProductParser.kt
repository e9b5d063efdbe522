/*
 * Maps backend product and order JSON onto Product, ProductOption, ProductVariant and Order. Each
 * product goes through readProduct, which runs readIdentity (productId, handle) and then
 * readDetails (everything else). createBaseProduct and parseProduct run those two halves
 * separately, so a product can be made from one answer and filled from a later one. cachedProducts
 * is a shared map that cacheProducts fills, and a later product replaces an earlier one with the
 * same productId.
 */
package api

import com.qualaro.model.OptionValue
import com.qualaro.model.Order
import com.qualaro.model.Product
import com.qualaro.model.ProductOption
import com.qualaro.model.ProductVariant
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads the backend's products and orders into the model. A product is {"productId", "name",
 * "handle", "sellingPrice", "retailPrice", "availableQty", "options": [{"name", "values": ["S",
 * "M"]}], "variants": [{"variantId", "variantTitle", "option1", "option2", "sellingPrice",
 * "retailPrice", "inventoryQuantity"}]}; an answer about one product carries it under "product",
 * a list of products under "products". A missing key leaves the model's value as it is.
 */
object ProductParser {

    /** The products of {"products": [...]}. Entries without a productId are left out. */
    @JvmStatic
    fun parseShopifyProducts(json: JSONObject): MutableList<Product> =
        parseProductArray(json.optJSONArray("products"))

    /** A new product with only the productId and handle of the answer's "product", for parseProduct to fill. */
    @JvmStatic
    fun createBaseProduct(result: JSONObject): Product {
        // Only the identity fields are read; every other field keeps Product's default until
        // parseProduct fills it.
        val product = Product()
        result.optJSONObject("product")?.let { readIdentity(it, product) }
        return product
    }

    /**
     * Fills [product] with the details of the answer's "product": name, prices, stock, options and
     * variants. Its productId and handle stay as they are. Returns [product], unchanged when the
     * answer has no "product".
     */
    @JvmStatic
    fun parseProduct(result: JSONObject, product: Product): Product {
        // Only readDetails runs, so a productId or handle in this answer never replaces the ones
        // already on product.
        result.optJSONObject("product")?.let { readDetails(it, product) }
        return product
    }

    /**
     * The customer's orders of {"orders": [{"orderId", "orderNumber", "orderDate", "orderStatus",
     * "orderStatusUrl", "totalPrice"}]}, in the answer's order; empty when there are none.
     */
    @JvmStatic
    fun parseOrders(result: JSONObject): List<Order> {
        val orders = ArrayList<Order>()
        // A missing orders array gives an empty list, unlike parseNotifications, which returns
        // null.
        val array = result.optJSONArray("orders") ?: return orders
        for (i in 0 until array.length()) {
            val json = array.optJSONObject(i) ?: continue
            val order = Order()
            order.orderID = json.optString("orderId")
            order.orderNumber = json.optString("orderNumber")
            // The date part of an ISO 8601 time stamp, as the Storefront orders show it.
            order.orderDate = json.optString("orderDate").substringBefore('T')
            order.orderStatus = json.optString("orderStatus")
            order.orderStatusUrl = json.optString("orderStatusUrl")
            // The order id itself serves as its translation key.
            order.orderIdTranslateKey = order.orderID
            // A missing or non-numeric totalPrice becomes 0, narrowed from double to float.
            order.totalPrice = json.optDouble("totalPrice", 0.0).toFloat()
            orders.add(order)
        }
        return orders
    }

    /** The products of the product list answers given to [cacheProducts], by productId. */
    val cachedProducts = HashMap<String, Product>()

    /** Keeps the products of a product list answer, {"products": [...]}, in [cachedProducts]. */
    @JvmStatic
    fun cacheProducts(json: JSONObject) = parseShopifyProducts(json).forEach { cachedProducts[it.productID] = it }

    /** One product object. */
    internal fun readProduct(json: JSONObject): Product {
        // The two readers touch disjoint fields, so their order does not change the result.
        val product = Product()
        readIdentity(json, product)
        readDetails(json, product)
        return product
    }

    /** The products of [array]; entries that are not objects or have no productId are left out. */
    internal fun parseProductArray(array: JSONArray?): MutableList<Product> {
        val products = ArrayList<Product>()
        // A null array, as when the products key is missing, gives an empty list.
        if (array == null) return products
        for (i in 0 until array.length()) {
            val json = array.optJSONObject(i) ?: continue
            val product = readProduct(json)
            if (product.productID.isNotEmpty()) products.add(product)
        }
        return products
    }

    private fun readIdentity(json: JSONObject, product: Product) {
        // The fallback is the field's current value, so a missing key never blanks an id that was
        // already set.
        product.productID = json.optString("productId", product.productID)
        product.handle = json.optString("handle", product.handle)
    }

    private fun readDetails(json: JSONObject, product: Product) {
        product.name = json.optString("name", product.name)
        // optDouble also reads numeric strings, so "19.99" gives 19.99f; the price passes through
        // double and back to float.
        product.sellingPrice = json.optDouble("sellingPrice", product.sellingPrice.toDouble()).toFloat()
        product.retailPrice = json.optDouble("retailPrice", product.retailPrice.toDouble()).toFloat()
        // The has check keeps the current stock when the key is missing; a present non-numeric
        // value reads as 0.
        if (json.has("availableQty")) {
            product.availableQuantity = json.optInt("availableQty")
        }
        // A present array replaces the whole list, and an empty array leaves none; a missing one
        // keeps the current list.
        json.optJSONArray("options")?.let { product.options = readOptions(it) }
        json.optJSONArray("variants")?.let { product.variants = readVariants(it) }
    }

    private fun readOptions(array: JSONArray): MutableList<ProductOption> {
        val options = ArrayList<ProductOption>()
        for (i in 0 until array.length()) {
            val json = array.optJSONObject(i) ?: continue
            val option = ProductOption()
            option.name = json.optString("name")
            // An option without values gets an empty value list.
            val values = json.optJSONArray("values") ?: JSONArray()
            for (j in 0 until values.length()) {
                val value = OptionValue()
                // Each value is read as text, so a number such as 42 becomes "42".
                value.name = values.optString(j)
                option.optionValues.add(value)
            }
            options.add(option)
        }
        return options
    }

    private fun readVariants(array: JSONArray): MutableList<ProductVariant> {
        val variants = ArrayList<ProductVariant>()
        for (i in 0 until array.length()) {
            val json = array.optJSONObject(i) ?: continue
            val variant = ProductVariant()
            variant.variantId = json.optString("variantId")
            variant.variantTitle = json.optString("variantTitle")
            // option1 and option2 are set only when present; otherwise they keep ProductVariant's
            // defaults.
            if (json.has("option1")) variant.option1 = json.optString("option1")
            if (json.has("option2")) variant.option2 = json.optString("option2")
            // Unlike product prices, a missing variant price or stock becomes 0 rather than
            // keeping a prior value.
            variant.sellingPrice = json.optDouble("sellingPrice", 0.0).toFloat()
            variant.retailPrice = json.optDouble("retailPrice", 0.0).toFloat()
            variant.inventoryQuantity = json.optInt("inventoryQuantity")
            variants.add(variant)
        }
        return variants
    }
}
