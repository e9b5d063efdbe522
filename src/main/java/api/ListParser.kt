package api

import android.content.Context
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.utils.ColorUtils
import org.json.JSONArray
import org.json.JSONObject

/** Reads the backend's answers into the app's model. */
object ListParser {

    /**
     * Checks a store data answer and, when it is one, applies it: {"status": "success", "data":
     * {"store": {AppConstants field: value}, "config": {AppConfig field: value}, "colors": {...},
     * "addons": {...}}}. Keys that name no field are ignored. Returns false for anything else.
     */
    @JvmStatic
    fun validate(response: JSONObject, context: Context): Boolean {
        if (response.optString("status") != "success") return false
        val data = response.optJSONObject("data") ?: return false
        data.optJSONObject("store")?.let { applyFields(AppConstants::class.java, it) }
        data.optJSONObject("config")?.let { applyFields(AppConfig::class.java, it) }
        ColorUtils.applyColors(data.optJSONObject("colors"))
        val addons = data.optJSONObject("addons") ?: JSONObject()
        AppConstants.ADD_ON_CONFIG = addons
        AppConfig.addonConfigJson = addons
        addons.optJSONObject("clientCaching")?.optJSONObject("android")?.let {
            AppConfig.newAddonObject.clientCaching.android.set(it.optBoolean("enabled"), it.optInt("cacheInSeconds"))
        }
        addons.optJSONObject("restrictShopifySdkCall")?.optJSONObject("android")?.let {
            AppConfig.newAddonObject.restrictShopifySdkCall.android.hardRestriction = it.optBoolean("hardRestriction")
            AppConfig.newAddonObject.restrictShopifySdkCall.android.softRestriction = it.optBoolean("softRestriction")
        }
        return true
    }

    /** Sets each public static field of [target] that [values] names, when the value fits its type. */
    private fun applyFields(target: Class<*>, values: JSONObject) {
        for (key in values.keys()) {
            val field = try {
                target.getField(key)
            } catch (e: NoSuchFieldException) {
                continue
            }
            if (java.lang.reflect.Modifier.isFinal(field.modifiers)) continue
            val value = values.get(key)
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
