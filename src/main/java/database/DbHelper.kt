/*
 * Keeps products in SQLite tables of one shared shape and stores each product as Gson JSON.
 * Callers name the table on every call. Writes replace the row keyed by product id and variant,
 * reads decode rows back in save-time order, and deletions pick rows by id, variant or save time.
 */
package database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.google.gson.Gson
import com.qualaro.model.Product

/**
 * The app's local store: cart, wishlist, recently viewed products and orders. Each table holds one
 * row per item (product id and variant option string, "" for none) with the product as JSON and
 * the time it was saved. The database opens on first use, so open() is needed only for isOpen.
 */
class DbHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
    private var database: SQLiteDatabase? = null

    /** True after open() until close(). */
    val isOpen: Boolean get() = database?.isOpen == true

    fun open() {
        database = writableDatabase
    }

    /**
     * Runs once, when the database file is first created. The composite primary key is what lets
     * save replace a product-variant row instead of adding a second one.
     */
    override fun onCreate(db: SQLiteDatabase) {
        for (table in TABLES) {
            db.execSQL(
                "CREATE TABLE $table (product_id TEXT NOT NULL, variant TEXT NOT NULL, " +
                    "product TEXT NOT NULL, saved_at INTEGER NOT NULL, PRIMARY KEY (product_id, variant))"
            )
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** Products of [table] in the order saved, only those of [productId] when it is given. */
    internal fun products(table: String, productId: String? = null): ArrayList<Product> {
        val result = ArrayList<Product>()
        // A null productId gives a null selection and null arguments, so every row is read. Rows
        // come back ordered by saved_at ascending, oldest first.
        writableDatabase.query(
            table, arrayOf("product"),
            productId?.let { "product_id = ?" }, productId?.let { arrayOf(it) },
            null, null, "saved_at"
        ).use { cursor ->
            while (cursor.moveToNext()) {
                // Each row's JSON is decoded into a new Product.
                result.add(gson.fromJson(cursor.getString(0), Product::class.java))
            }
        }
        return result
    }

    /** Inserts the product, or replaces the row of the same product and variant. */
    internal fun save(table: String, product: Product, variant: String) {
        val values = ContentValues()
        values.put("product_id", product.productID)
        values.put("variant", variant)
        values.put("product", gson.toJson(product))
        // Refreshed on every save, so saving an item again moves it to the end of products() and
        // spares it from deleteSavedBefore with earlier cut-offs.
        values.put("saved_at", System.currentTimeMillis())
        // CONFLICT_REPLACE removes the old row with the same product id and variant before
        // inserting this one.
        writableDatabase.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * True when at least one row matches. The limit "1" stops the query at the first hit, and a
     * null variant matches any variant of the product.
     */
    internal fun contains(table: String, productId: String, variant: String? = null): Boolean {
        val (where, args) = match(productId, variant)
        writableDatabase.query(table, arrayOf("product_id"), where, args, null, null, null, "1").use {
            return it.moveToFirst()
        }
    }

    /** Deletes the product's rows, only the one of [variant] when it is given. */
    internal fun delete(table: String, productId: String, variant: String? = null) {
        val (where, args) = match(productId, variant)
        writableDatabase.delete(table, where, args)
    }

    /**
     * Strictly earlier: a row saved exactly at time is kept.
     */
    internal fun deleteSavedBefore(table: String, time: Long) {
        writableDatabase.delete(table, "saved_at < ?", arrayOf(time.toString()))
    }

    /**
     * Empties the table but keeps it.
     */
    internal fun clear(table: String) {
        writableDatabase.delete(table, null, null)
    }

    /**
     * match("p1", null) gives "product_id = ?" with ["p1"] and reaches every variant. A variant of
     * "" picks only the row saved without a variant.
     */
    private fun match(productId: String, variant: String?): Pair<String, Array<String>> =
        if (variant == null) "product_id = ?" to arrayOf(productId)
        else "product_id = ? AND variant = ?" to arrayOf(productId, variant)

    companion object {
        private const val DATABASE_NAME = "robin_qualaro.db"
        private const val DATABASE_VERSION = 1
        internal const val CART = "cart"
        internal const val WISHLIST = "wishlist"
        internal const val RECENTLY_VIEWED = "recently_viewed"
        internal const val ORDERS = "orders"
        private val TABLES = arrayOf(CART, WISHLIST, RECENTLY_VIEWED, ORDERS)
        private val gson = Gson()
    }
}
