/*
 * Keeps one in-memory JSON set of translations together with the language it belongs to, and
 * resolves the current language from FlagStore and AppConfig. setup() applies the locale, loads
 * the cached set and starts a fetch. refreshTranslations() keeps only one fetch alive at a time,
 * and onTranslationsFetched() replaces and caches the set only when the language has not changed
 * in the meantime. Every look-up goes through lookup(), which falls back to the cache when nothing
 * has been loaded yet.
 */
package com.qualaro.utils

import flags.FlagStore
import android.content.Context
import android.content.res.Configuration
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.manager.PreferenceManager
import com.qualaro.robin.kotlin.data.network.HomeApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import app.network.ApiClientFactory
import java.util.Locale
import okhttp3.ResponseBody
import org.json.JSONObject

/**
 * Holds the store's translations and answers the app's language questions.
 *
 * The language the shopper picked is kept in FlagStore under "selected_language" (written by
 * the onboarding language list and by the splash when the store's default language is not
 * English). When nothing was picked, the store's AppConfig.defaultLanguage applies, and "en"
 * is the baseline the backend falls back to.
 *
 * Translations are a flat JSON object of key to text, fetched from /api/get_translations for
 * the current language and cached in preferences per language, so the last fetched set is
 * available at once on the next start, before the network answers.
 */
object TranslationUtils {

    private const val SELECTED_LANGUAGE_KEY = "selected_language"
    private const val BASE_LANGUAGE = "en"
    private const val CACHE_KEY_PREFIX = "TRANSLATIONS_"

    /** The translations in use. Replaced as a whole, never edited in place. */
    @Volatile
    private var translations: JSONObject = JSONObject()

    /** The language [translations] belong to; null until something was loaded. */
    @Volatile
    private var loadedLanguage: String? = null

    /** Only the latest fetch may deliver; an earlier one still running is cancelled. */
    private var pendingFetch: CoroutineTask<ResponseBody>? = null

    // ───────────── Language codes ─────────────

    /** The language the shopper picked, or "" when none was stored. */
    fun getSelectedLanguage(): String {
        return try {
            // A failing read counts as no choice, so getLanguageCode moves on to the store
            // default.
            FlagStore.read(SELECTED_LANGUAGE_KEY).orEmpty().trim()
        } catch (e: Exception) {
            MyApplicationKt.logException(e, false)
            ""
        }
    }

    /**
     * The language content is shown in: the picked language, else the store's default
     * language. "" when neither is known, so callers can leave the parameter out.
     */
    @JvmStatic
    fun getLanguageCode(): String {
        val selected = getSelectedLanguage()
        if (selected.isNotEmpty()) return selected
        // Example: with no choice and a store default of "fr" the result is "fr". With neither it
        // is "", which the never-empty variants below turn into "en".
        return AppConfig.defaultLanguage.orEmpty().trim()
    }

    /** Same as [getLanguageCode]; read by requests that add it only when it is not empty. */
    fun currentLanguage(): String = getLanguageCode()

    /** The language used as a key into per-language JSON blocks; never empty. */
    fun currentLanguageCode(): String = getLanguageCode().ifEmpty { BASE_LANGUAGE }

    /** The language the store data is requested in; never empty, "en" being the baseline. */
    @JvmStatic
    fun getStoreLanguageCode(): String = getLanguageCode().ifEmpty { BASE_LANGUAGE }

    /**
     * The locale as a language tag ("fr", "pt-BR"), as sent to the storefront so that it
     * answers in the shopper's language.
     */
    fun getLocale(): String = toLocale(getStoreLanguageCode()).toLanguageTag()

    /**
     * Switches the given context's resources, and the process default, to the current
     * language, layout direction included (right-to-left for Arabic, Hebrew...). Without a known
     * language the device locale is kept.
     */
    fun applyLocale(context: Context?) {
        if (context == null) return
        val code = getLanguageCode()
        if (code.isEmpty()) return
        try {
            // toLocale turns the code into a Locale, so "pt_BR" and "pt-BR" both give Portuguese
            // (Brazil).
            val locale = toLocale(code)
            // The process default changes too, so callers of Locale.getDefault(), PriceFormatter's
            // fallback among them, follow the language.
            Locale.setDefault(locale)
            val resources = context.resources
            // A copy of the current configuration is changed and written back, and the other
            // settings of the resources stay as they were.
            val configuration = Configuration(resources.configuration)
            configuration.setLocale(locale)
            configuration.setLayoutDirection(locale)
            @Suppress("DEPRECATION")
            resources.updateConfiguration(configuration, resources.displayMetrics)
        } catch (e: Exception) {
            MyApplicationKt.logException(e, false)
        }
    }

    // ───────────── Loading ─────────────

    /**
     * Makes the translations of the current language available: the cached set at once, then
     * a fresh set from the backend.
     */
    fun setup(context: Context) {
        applyLocale(context)
        // Loading the cache here sets loadedLanguage, so refreshTranslations below does not load
        // it a second time.
        loadCached(getStoreLanguageCode())
        refreshTranslations()
    }

    /**
     * Fetches the translations of the current language again, for example after the shopper
     * picked another language. Until the answer arrives the cached set of that language (if any)
     * is used, so texts do not stay in the previous language.
     */
    fun refreshTranslations() {
        val language = getStoreLanguageCode()
        // Nothing is loaded again when the set in memory already belongs to this language.
        if (loadedLanguage != language) loadCached(language)
        val appId = AppConstants.APP_ID.orEmpty()
        // Without an app id no request is made, and the cached set stays in use.
        if (appId.isEmpty()) return
        try {
            val api = ApiClientFactory.retrofit.create(HomeApi::class.java)
            val requestedLanguage = getSelectedLanguage().ifEmpty { language }
            val task = object : CoroutineTask<ResponseBody>() {
                override suspend fun produceResult(): ResponseBody =
                    api.getTranslationAsync(appId, requestedLanguage).await()
            }
            // Disposing the previous task keeps a slower, earlier answer from overwriting the
            // answer to the latest request.
            pendingFetch?.dispose()
            pendingFetch = task
            // On failure only Exceptions are logged, and the set in memory is left unchanged. The
            // language captured at request time is used for the staleness check.
            task.execute({ error ->
                if (error is Exception) MyApplicationKt.logException(error, false)
            }) { body ->
                onTranslationsFetched(language, body)
            }
        } catch (e: Exception) {
            MyApplicationKt.logException(e, false)
        }
    }

    private fun onTranslationsFetched(language: String, body: ResponseBody) {
        try {
            val json = JSONObject(body.string())
            // A failure status leaves both the current set and the cache untouched.
            if (json.optString("status") == "failure") return
            val fetched = extractTranslations(json)
            // A language switch while the request ran makes this answer stale.
            if (language != getStoreLanguageCode()) return
            translations = fetched
            loadedLanguage = language
            // The set is cached under its language, for example TRANSLATIONS_fr, so each language
            // keeps its own last set.
            PreferenceManager.put(CACHE_KEY_PREFIX + language, fetched.toString())
        } catch (e: Exception) {
            MyApplicationKt.logException(e, false)
        }
    }

    /**
     * The answer carries the key/text pairs either under "data" (possibly nested once more
     * under "translations"), under "translations", or as the object itself next to a status.
     */
    private fun extractTranslations(json: JSONObject): JSONObject {
        // For {"data":{"translations":{...}}} the inner object is used, and for {"data":{...}} the
        // data object itself. Because data is checked first, a top-level translations object is
        // ignored whenever data is present.
        json.optJSONObject("data")?.let { data ->
            return data.optJSONObject("translations") ?: data
        }
        json.optJSONObject("translations")?.let { return it }
        // A parsed copy is changed, so the response object keeps its status and message.
        val copy = JSONObject(json.toString())
        copy.remove("status")
        copy.remove("message")
        return copy
    }

    private fun loadCached(language: String) {
        try {
            val cached = PreferenceManager.getOrDefault(CACHE_KEY_PREFIX + language, "").toString()
            // An empty or missing cache gives an empty set, so look-ups return their fallbacks.
            translations = if (cached.isNotEmpty()) JSONObject(cached) else JSONObject()
            loadedLanguage = language
        } catch (e: Exception) {
            MyApplicationKt.logException(e, false)
            translations = JSONObject()
            // The language is marked as loaded even when the cache is corrupt, which stops
            // lookup() from re-reading it on every call.
            loadedLanguage = language
        }
    }

    // ───────────── Look-ups ─────────────

    /** The translated text of [key], or null when there is none (missing, blank or not text). */
    private fun lookup(key: String?): String? {
        if (key.isNullOrBlank()) return null
        // Before setup (a failing store data request at start), the last cached set answers.
        if (loadedLanguage == null) loadCached(getStoreLanguageCode())
        // Keys are trimmed before the look-up, so " title " finds "title".
        val value = translations.opt(key.trim())
        // Nested objects and JSON null never become text; numbers and booleans do, in their string
        // form.
        if (value == null || value == JSONObject.NULL || value is JSONObject) return null
        val text = value.toString()
        // A blank translation counts as missing, so the caller's fallback is shown instead of an
        // empty label.
        return text.ifBlank { null }
    }

    /** The translation of [key], or [fallback] ("" when not given) when there is none. */
    fun fetchTranslation(key: String?, fallback: String? = ""): String = lookup(key) ?: fallback.orEmpty()

    /** The translation of [key], or [default] when there is none. */
    fun fetchTranslationOrDefault(key: String?, default: String?): String = lookup(key) ?: default.orEmpty()

    /** The translation of [key], or [fallback] when there is none. */
    fun getTextOrFallback(key: String?, fallback: String?): String = lookup(key) ?: fallback.orEmpty()

    /** The translation of [key], or [fallback] when there is none. */
    fun getTranslation(key: String?, fallback: String?): String = lookup(key) ?: fallback.orEmpty()

    /** The translation of [key], or [fallback] when there is none. */
    fun translate(key: String?, fallback: String?): String = lookup(key) ?: fallback.orEmpty()

    /**
     * The display name of a store data entry: the translation of its "translate_key" with its
     * "name" as fallback, its "name" alone, or "" when it has neither.
     */
    fun nameOf(jsonObject: JSONObject?): String {
        if (jsonObject == null) return ""
        val name = jsonObject.optString("name", "")
        // A translate_key that has no translation, or that is blank, falls back to the entry's
        // name.
        return if (jsonObject.has("translate_key")) translate(jsonObject.optString("translate_key"), name) else name
    }

    private fun toLocale(code: String): Locale {
        val tag = code.replace('_', '-')
        val locale = Locale.forLanguageTag(tag)
        // A tag Java cannot parse gives an empty language, and then the code is used as a language
        // as it stands.
        return if (locale.language.isNullOrEmpty()) Locale(code) else locale
    }
}
