package flags

import android.content.SharedPreferences
import com.qualaro.robin.kotlin.MyApplicationKt

/**
 * Small key/value store for flags and values such as the selected language, kept in the app's
 * shared preferences. A missing value reads as "" and a missing flag as false.
 */
object FlagStore {
    private val prefs: SharedPreferences get() = MyApplicationKt.getSharedPreferences()

    fun readOrDefault(key: String, default: String): String = prefs.getString(key, default) ?: default

    fun read(key: String): String = readOrDefault(key, "")

    /** A null value removes the key. */
    fun write(key: String, value: String?) {
        prefs.edit().putString(key, value).apply()
    }

    fun removeValue(key: String) {
        prefs.edit().remove(key).apply()
    }

    @JvmStatic
    @JvmName("isFlagEnabled")
    fun fetchFlag(key: String): Boolean = prefs.getBoolean(key, false)

    fun setFlag(key: String, enabled: Boolean) {
        prefs.edit().putBoolean(key, enabled).apply()
    }

    // Other names the callers use for read, write and setFlag.
    fun get(key: String): String = read(key)
    fun fetchValue(key: String): String = read(key)
    fun put(key: String, value: String?) = write(key, value)
    fun saveValue(key: String, value: String?) = write(key, value)
    fun saveFlag(key: String, enabled: Boolean) = setFlag(key, enabled)
}
