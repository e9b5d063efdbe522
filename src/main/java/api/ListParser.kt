/*
 * Converts backend JSON answers into model objects, and for store data into app-wide static
 * settings. validate copies the store and config sections onto public static fields of
 * AppConstants and AppConfig by reflection through applyFields. It then hands the colors to
 * ColorUtils and stores the addon settings. The product and cart readers build each Product with
 * ProductParser.readProduct, and parseCartLines layers the cart-only keys on top. Because validate
 * changes global state, a later answer's values win on every field that two answers both name.
 */
package api

import android.content.Context
import com.google.gson.Gson
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.HomePage
import com.qualaro.model.Notification
import com.qualaro.model.Product
import com.qualaro.model.Widget
import com.qualaro.utils.ColorUtils
import org.json.JSONArray
import org.json.JSONObject

/** Reads the backend's answers into the app's model. */
object ListParser {

    /**
     * Checks a store data answer and, when it is one, applies it: {"status": "success", "data":
     * {"store": {AppConstants field: value}, "config": {AppConfig field: value}, "colors": {...},
     * "addons": {...}}}. Keys that name no field are ignored; the config's "onboardingPageModel"
     * fills the typed AppConfig.onboardingPageModel. Returns false for anything else.
     */
    @JvmStatic
    fun validate(response: JSONObject?, context: Context): Boolean {
        // A null response, or a status other than exactly "success" (a missing one reads as an
        // empty string), returns false before any setting is changed.
        if (response?.optString("status") != "success") return false
        // Past this check nothing returns false: any mix of present or missing sections still ends
        // in true.
        val data = response.optJSONObject("data") ?: return false
        // Store keys go to AppConstants before config keys go to AppConfig; an absent section
        // leaves its class untouched.
        data.optJSONObject("store")?.let { applyFields(AppConstants::class.java, it) }
        data.optJSONObject("config")?.let { applyFields(AppConfig::class.java, it) }
        // The typed onboarding model needs Gson because applyFields only sets primitive, String,
        // JSONObject and JSONArray fields and skips any other type.
        data.optJSONObject("config")?.optJSONObject("onboardingPageModel")?.let {
            AppConfig.onboardingPageModel = Gson().fromJson(it.toString(), AppConfig.OnboardingPageModel::class.java)
        }
        // A missing colors object is passed on as null.
        ColorUtils.applyColors(data.optJSONObject("colors"))
        // Without an addons object, both addon fields are replaced with the same empty object, so
        // an earlier addon config never survives a new answer.
        val addons = data.optJSONObject("addons") ?: JSONObject()
        AppConstants.ADD_ON_CONFIG = addons
        AppConfig.addonConfigJson = addons
        addons.optJSONObject("clientCaching")?.optJSONObject("android")?.let {
            // A missing enabled reads as false and a missing cacheInSeconds as 0; without the
            // clientCaching android object the current values stay.
            AppConfig.newAddonObject.clientCaching.android.set(it.optBoolean("enabled"), it.optInt("cacheInSeconds"))
        }
        addons.optJSONObject("restrictShopifySdkCall")?.optJSONObject("android")?.let {
            // Either missing flag reads as false.
            AppConfig.newAddonObject.restrictShopifySdkCall.android.hardRestriction = it.optBoolean("hardRestriction")
            AppConfig.newAddonObject.restrictShopifySdkCall.android.softRestriction = it.optBoolean("softRestriction")
        }
        return true
    }

    /**
     * The products of a product list (see [ProductParser] for their keys), without entries that
     * have no productId and, when [excludedProductId] is given, without that product.
     */
    @JvmStatic
    fun parseProductsFiltered(products: JSONArray, excludedProductId: String?): List<Product> =
        ProductParser.parseProductArray(products).filter { it.productID != excludedProductId }

    /**
     * The cart lines of an availability answer's "data": [{"productId", "variantId", "handle",
     * "name", "quantity", "sellingPrice", "retailPrice", "availableQty"}], each as the cart's
     * product (its variantId is the product's optionString, as the cart keys its lines). Lines
     * without a productId are left out.
     */
    @JvmStatic
    fun parseProductsSimple(lines: JSONArray): List<Product> = parseCartLines(lines, false)

    /**
     * The cart lines as parseProductsSimple reads them, each with the message of the discount on
     * it: "discountType" and "discountDescription".
     */
    @JvmStatic
    fun parseProductsWithMessages(lines: JSONArray): List<Product> = parseCartLines(lines, true)

    /** The product of a reviews answer, {"product": {...}}; null without an answer or a product. */
    @JvmStatic
    fun parseSingleProduct(result: JSONObject?): Product? =
        result?.optJSONObject("product")?.let { ProductParser.readProduct(it) }

    /** Whether the customer may review the product: {"eligible": true}. False without an answer. */
    @JvmStatic
    fun parseEligibility(result: JSONObject?): Boolean = result?.optBoolean("eligible") ?: false

    /**
     * The notifications of {"notifications": [{"title", "message", "imageurl", "type", "value"}]};
     * null when the answer has no notifications list, such as an error answer.
     */
    @JvmStatic
    fun parseNotifications(result: JSONObject): List<Notification>? {
        // Null rather than an empty list marks an answer without the notifications key, so callers
        // can tell it apart from a store that has none.
        val array = result.optJSONArray("notifications") ?: return null
        val notifications = ArrayList<Notification>()
        for (i in 0 until array.length()) {
            val json = array.optJSONObject(i) ?: continue
            val notification = Notification()
            // optString yields an empty string for a missing key, so every field is set to
            // non-null text.
            notification.title = json.optString("title")
            notification.message = json.optString("message")
            notification.imageurl = json.optString("imageurl")
            notification.type = json.optString("type")
            notification.value = json.optString("value")
            notifications.add(notification)
        }
        return notifications
    }

    /**
     * A page of the store's home page, {"widgets": [{"id", "widgetType", "addonName", "addOnType",
     * "title": {"name", "translate_key"}, "data": [...], "sort", "isShow", "widgetStarttime",
     * "widgetEndtime"}]}, its widgets in order. A missing key leaves the widget's value as it is.
     */
    @JvmStatic
    fun parseHomePage(data: JSONObject): HomePage {
        val page = HomePage()
        val widgets = data.optJSONArray("widgets") ?: JSONArray()
        for (i in 0 until widgets.length()) {
            // A non-object entry is dropped, so the widget list can be shorter than the array.
            val json = widgets.optJSONObject(i) ?: continue
            val widget = Widget()
            widget.widgetId = json.optString("id", widget.widgetId)
            widget.widgetType = json.optString("widgetType", widget.widgetType)
            widget.addonName = json.optString("addonName", widget.addonName)
            widget.addOnType = json.optInt("addOnType", widget.addOnType)
            // The title has no fallback: a missing or non-object title sets it to null.
            widget.title = json.optJSONObject("title")
            widget.dataJSONArray = json.optJSONArray("data") ?: widget.dataJSONArray
            widget.sort = json.optString("sort", widget.sort)
            widget.isShow = json.optBoolean("isShow", widget.isShow)
            widget.widgetStarttime = json.optString("widgetStarttime", widget.widgetStarttime)
            widget.widgetEndtime = json.optString("widgetEndtime", widget.widgetEndtime)
            page.widgetList.add(widget)
        }
        return page
    }

    /**
     * One reader serves both cart line parsers; withMessages adds the two discount keys on top of
     * the common fields.
     */
    private fun parseCartLines(lines: JSONArray, withMessages: Boolean): List<Product> {
        val products = ArrayList<Product>()
        for (i in 0 until lines.length()) {
            val json = lines.optJSONObject(i) ?: continue
            val product = ProductParser.readProduct(json)
            // Lines whose productId is still empty after reading are dropped.
            if (product.productID.isEmpty()) continue
            // Without a variantId key, optionString keeps whatever readProduct left instead of
            // becoming an empty string.
            if (json.has("variantId")) product.optionString = json.optString("variantId")
            // A missing quantity keeps the product's current quantity.
            product.quantity = json.optInt("quantity", product.quantity)
            if (withMessages) {
                product.discountType = json.optString("discountType", product.discountType)
                product.discountDescription = json.optString("discountDescription", product.discountDescription)
            }
            products.add(product)
        }
        return products
    }

    /** Sets each public static field of [target] that [values] names, when the value fits its type. */
    private fun applyFields(target: Class<*>, values: JSONObject) {
        for (key in values.keys()) {
            val field = try {
                // getField finds only public fields, inherited ones included, and throws
                // NoSuchFieldException for anything else, which skips the key.
                target.getField(key)
            } catch (e: NoSuchFieldException) {
                continue
            }
            // Final fields are skipped because reflection cannot assign a static final field and
            // would throw.
            if (java.lang.reflect.Modifier.isFinal(field.modifiers)) continue
            val value = values.get(key)
            // A value is stored only when its JSON type fits the field. For example, 3.7 in an Int
            // field becomes 3, while "true" for a Boolean field is ignored. A JSON null fits no
            // branch, and boxed, Long or other field types are never set.
            when (field.type) {
                Boolean::class.javaPrimitiveType -> (value as? Boolean)?.let { field.setBoolean(null, it) }
                Int::class.javaPrimitiveType -> (value as? Number)?.let { field.setInt(null, it.toInt()) }
                Float::class.javaPrimitiveType -> (value as? Number)?.let { field.setFloat(null, it.toFloat()) }
                Double::class.javaPrimitiveType -> (value as? Number)?.let { field.setDouble(null, it.toDouble()) }
                String::class.java -> (value as? String)?.let { field.set(null, it) }
                JSONObject::class.java -> (value as? JSONObject)?.let { field.set(null, it) }
                JSONArray::class.java -> (value as? JSONArray)?.let { field.set(null, it) }
            }
        }
    }
}
