package com.qualaro.robin.kotlin.data.manager

import android.content.SharedPreferences
import android.util.Base64
import com.qualaro.robin.kotlin.MyApplicationKt

/**
 * Reads and writes go through the app's SharedPreferences, fetched lazily on first access.
 */
object PreferenceManager {

    private val prefs: SharedPreferences by lazy {
        MyApplicationKt.getSharedPreferences()
    }

    // Method to save Base64-encoded data
    fun putEncodedString(key: String, value: String) {
        // Base64.DEFAULT wraps lines and appends a newline, so "hi" is stored as "aGk=\n".
        // getDecodedString decodes with the same flag.
        val base64 = Base64.encodeToString(value.toByteArray(), Base64.DEFAULT)
        getPreferences().edit().putString(key, base64).apply()
    }

    fun getPreferences(): SharedPreferences = prefs

    // The other names callers use for this object and its members.
    val instance: PreferenceManager get() = this
    fun saveValue(key: String, value: Any) = put(key, value)
    fun getValue(key: String, default: Any): Any = getOrDefault(key, default)

    // Method to retrieve and decode data
    fun getDecodedString(key: String): String? {
        return try {
            // Null comes back only when decoding throws. A missing key falls through to decoding
            // "".
            val encodedValue = getPreferences().getString(key, "") ?: ""
            val decodedBytes = Base64.decode(encodedValue.toByteArray(), Base64.DEFAULT)
            String(decodedBytes)
        } catch (e: Exception) {
            MyApplicationKt.logThrowable(e, false)
            null
        }
    }

    fun remove2(key: String) {
        getPreferences().edit()?.remove(key)?.apply()
    }

    // Generic method to store various data types
    fun put(key: String, value: Any) {
        // Each branch commits with its own asynchronous apply().
        when (value) {
            is Boolean -> {
                getPreferences().edit().putBoolean(key, value).apply()
            }

            is Int -> {
                getPreferences().edit().putInt(key, value).apply()
            }

            is Long -> {
                getPreferences().edit().putLong(key, value).apply()
            }

            is Float -> {
                getPreferences().edit().putFloat(key, value).apply()
            }

            is String -> {
                getPreferences().edit().putString(key, value).apply()
            }

            is Set<*> -> {  // Check if it's a general Set
                // A set is spread over indexed keys in iteration order, so "tags" with {"a","b"}
                // gives "tags_0"="a" and "tags_1"="b". Nothing is written under the key itself.
                // Entries of an earlier, larger set past the new ones are removed.
                var index = 0
                value.forEach { item ->
                    // Serialize each element in the set by converting it to a string
                    getPreferences().edit().putString("${key}_$index", item.toString()).apply()
                    index++
                }
                while (getPreferences().contains("${key}_$index")) {
                    getPreferences().edit().remove("${key}_$index").apply()
                    index++
                }
            }

            else -> {
                // Store other types as their string form
                getPreferences().edit().putString(key, value.toString()).apply()
            }
        }
    }

    // Method to get or default if not present in SharedPreferences
    fun getOrDefault(key: String, default: Any): Any {
        // Returns the value with whatever type it was stored as, so callers cast it. The default
        // is used only when the key is absent.
        return if (getPreferences().all.containsKey(key)) {
            getPreferences().all[key]!!
        } else {
            default
        }
    }
}
