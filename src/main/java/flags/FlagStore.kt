/*
 * Thin wrapper over the app's default SharedPreferences, with string values and boolean flags
 * sharing one key space.
 */
package flags

import android.content.SharedPreferences
import com.qualaro.robin.kotlin.MyApplicationKt

/**
 * Small key/value store for flags and values such as the selected language, kept in the app's
 * shared preferences. A missing value reads as "" and a missing flag as false.
 */
object FlagStore {
    /**
     * The preferences are fetched again on each access rather than cached here.
     */
    private val prefs: SharedPreferences get() = MyApplicationKt.getSharedPreferences()

    /**
     * The elvis operator also covers a stored value that comes back null, so callers never see
     * null.
     */
    fun readOrDefault(key: String, default: String): String = prefs.getString(key, default) ?: default

    fun read(key: String): String = readOrDefault(key, "")

    /** A null value removes the key. */
    fun write(key: String, value: String?) {
        // apply writes to disk in the background. Reads in the same process see the new value at
        // once.
        prefs.edit().putString(key, value).apply()
    }

    fun removeValue(key: String) {
        prefs.edit().remove(key).apply()
    }

    @JvmStatic
    fun isFlagEnabled(key: String): Boolean = prefs.getBoolean(key, false)

    fun setFlag(key: String, enabled: Boolean) {
        prefs.edit().putBoolean(key, enabled).apply()
    }
}
