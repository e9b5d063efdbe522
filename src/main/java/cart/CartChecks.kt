/*
 * Keeps cart, wishlist and recently viewed products in DbHelper tables, and keys cart rows by
 * product ID plus a variant string taken from the product's options. Methods with a nullable db
 * fall back, depending on the method, to the application's cached helper or to a fresh helper
 * built from the context.
 */
package cart

import android.content.Context
import com.qualaro.engineeringmetrics.EngineeringMetrics
import com.qualaro.model.Product
import com.qualaro.robin.kotlin.MyApplicationKt
import database.DbHelper
import logging.LogLevel
import org.json.JSONObject
import tracking.TrackerType

/**
 * Cart, wishlist and recently viewed operations on the local store. Where no store is passed, the
 * application's one (MyApplicationKt.dbHelper) is used, or one is made from the given context.
 * Cart changes are logged as business metrics with the caller's source.
 */
object CartChecks {
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms; the L makes the product a Long.
     */
    private const val DAY_MS = 24 * 60 * 60 * 1000L

    /**
     * Creates the helper on first use and stores it on the application, so later calls reuse the
     * same instance.
     */
    private fun appDb(): DbHelper {
        val app = MyApplicationKt.getInstance()
        return app.dbHelper ?: DbHelper(app).also { app.dbHelper = it }
    }

    /**
     * A product without options gets the empty variant, so all its option-less copies share one
     * cart row.
     */
    private fun variantOf(product: Product): String = product.optionString.orEmpty()

    private fun logCartChange(action: String, source: String, data: JSONObject) {
        // put adds source to the caller's JSONObject itself, so the object passed in comes back
        // changed.
        EngineeringMetrics.log(action, data.put("source", source), LogLevel.INFO, TrackerType.BUSINESS_METRICS)
    }

    fun isProductInCart(product: Product): Boolean =
        appDb().contains(DbHelper.CART, product.productID, variantOf(product))

    fun getCartProducts(db: DbHelper, productId: String): ArrayList<Product> =
        db.products(DbHelper.CART, productId.ifEmpty { null })

    /**
     * Adds the product; if the same product and variant is already in the cart, its quantity grows
     * by the product's quantity.
     */
    fun addToCart(product: Product, db: DbHelper?, context: Context, source: String) {
        val store = db ?: DbHelper(context)
        val existing = store.products(DbHelper.CART, product.productID).firstOrNull { variantOf(it) == variantOf(product) }
        // Example: the cart holds this variant with quantity 2 and 3 more are added; the stored
        // row is saved with 5, and the incoming product is left unchanged.
        val item = existing?.apply { quantity += product.quantity } ?: product
        store.save(DbHelper.CART, item, variantOf(product))
        // The logged quantity is the amount added, not the new total.
        logCartChange(
            "addToCart", source,
            JSONObject().put("productId", product.productID).put("variant", variantOf(product)).put("quantity", product.quantity)
        )
    }

    /**
     * Adds the product and returns true when the quantity in the cart stays within the available
     * stock. Reservation items are not limited by stock.
     */
    fun validateAddToCart(product: Product, db: DbHelper?, context: Context, source: String): Boolean {
        val store = db ?: DbHelper(context)
        if (!isReservationItem(product)) {
            val inCart = store.products(DbHelper.CART, product.productID)
                .filter { variantOf(it) == variantOf(product) }
                .sumOf { it.quantity.toInt() }
            // Example: availableQuantity 5 with 3 in the cart allows adding 2 (5 is not above 5)
            // but refuses 3. A missing availableQuantity counts as 0, so any non-reservation add
            // is refused and nothing is saved.
            if (inCart + product.quantity.toInt() > (product.availableQuantity ?: 0).toInt()) return false
        }
        // The resolved store is passed on, so addToCart does not build a second helper.
        addToCart(product, store, context, source)
        return true
    }

    /** Removes the product's variant from the cart; [data] (e.g. the cause of removal) is logged. */
    fun removeFromCart(product: Product, source: String, data: JSONObject) {
        // Always uses the application's helper, since this method takes no db parameter.
        appDb().delete(DbHelper.CART, product.productID, variantOf(product))
        logCartChange("removeFromCart", source, data.put("productId", product.productID).put("variant", variantOf(product)))
    }

    fun clearCart(db: DbHelper) {
        db.clear(DbHelper.CART)
    }

    /** Empties the cart and logs [metaData] (e.g. the cause of clearing). */
    fun clearCartAndLog(db: DbHelper, source: String, metaData: JSONObject) {
        clearCart(db)
        logCartChange("clearCart", source, metaData)
    }

    /** One unit per checkout line unless the product carries a quantity. */
    fun isQuantityEnabled(product: Product): Boolean = product.quantity > 0

    /** Live video items reserved rather than bought carry a reservation campaign id. */
    fun isReservationItem(product: Product): Boolean =
        product.customAttributes?.optString("campaign_id").orEmpty().contains("reservation")

    fun isInWishlist(productId: String, db: DbHelper?): Boolean =
        (db ?: appDb()).contains(DbHelper.WISHLIST, productId)

    fun getWishlistProducts(db: DbHelper): ArrayList<Product> = db.products(DbHelper.WISHLIST)

    /**
     * Saved with an empty variant, so the wishlist holds one row per product.
     */
    fun addToWishlist(product: Product, db: DbHelper?, context: Context) {
        (db ?: DbHelper(context)).save(DbHelper.WISHLIST, product, "")
    }

    fun removeFromWishlist(product: Product, db: DbHelper?, context: Context) {
        (db ?: DbHelper(context)).delete(DbHelper.WISHLIST, product.productID)
    }

    fun clearWishlist(db: DbHelper) {
        db.clear(DbHelper.WISHLIST)
    }

    /** Drops recently viewed products saved more than [agingDays] days ago. */
    fun prune(db: DbHelper?, agingDays: Int) {
        // Example: agingDays 7 removes rows saved before now minus 604,800,000 ms; a null db does
        // nothing.
        db?.deleteSavedBefore(DbHelper.RECENTLY_VIEWED, System.currentTimeMillis() - agingDays * DAY_MS)
    }

    fun clearRecentlyViewed(db: DbHelper) {
        db.clear(DbHelper.RECENTLY_VIEWED)
    }

    fun clearOrders(db: DbHelper) {
        db.clear(DbHelper.ORDERS)
    }
}
