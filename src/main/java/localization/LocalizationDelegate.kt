/*
 * Keeps Application resources in the app language across configuration changes. The base context
 * and application context start in the default Locale. On each configuration change,
 * onConfigurationChanged reads the app language from TranslationUtils, makes it the default Locale
 * and writes it into the resources of both the given context and the application.
 */
package localization

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import androidx.core.os.ConfigurationCompat
import com.qualaro.utils.TranslationUtils
import java.util.Locale

/**
 * Keeps the application's resources in the app's language, which TranslationUtils holds (the
 * store's or the customer's choice). The app sets it as the default Locale when it applies it; a
 * configuration change (rotation, a new system language) resets both the default Locale and the
 * resources to the device language, so the app's language is put back after each change.
 */
class LocalizationDelegate(private val application: Application) {

    /**
     * Base context for the application in the default Locale. This runs before the application
     * exists, so the app's own language is applied later, when the store is loaded.
     */
    fun attachBaseContext(base: Context): Context {
        // Whatever the default Locale is at the moment the base context is attached.
        val locale = Locale.getDefault()
        // The base context is returned as is when its first locale already matches, which avoids
        // an extra wrapper context.
        if (localeOf(base.resources.configuration) == locale) return base
        val config = Configuration(base.resources.configuration)
        config.setLocale(locale)
        // createConfigurationContext returns a new context. The base context's own resources are
        // left unchanged.
        return base.createConfigurationContext(config)
    }

    /**
     * The application context itself (other code casts it to Application), its resources brought
     * to the default Locale when they differ. TranslationUtils is not asked here, since it may
     * itself need the application context.
     */
    fun getApplicationContext(base: Context): Context {
        // The resources are changed in place, so the same context object comes back.
        applyLocale(base, Locale.getDefault())
        return base
    }

    fun onConfigurationChanged(context: Context) {
        // When the app language cannot be read, nothing is restored and the device locale stays.
        val appLocale = currentAppLocale() ?: return
        // Setting the default first means Locale.getDefault() and later lookups agree with the
        // resources.
        if (Locale.getDefault() != appLocale) Locale.setDefault(appLocale)
        applyLocale(context, appLocale)
        // An identity check, so the application is not updated twice when it is itself the context
        // passed in.
        if (context !== application) applyLocale(application, appLocale)
    }

    /** The app's language, or null when it cannot be told yet. */
    private fun currentAppLocale(): Locale? =
        try {
            // A well-formed tag such as "fr-CA" gives French (Canada). forLanguageTag returns an
            // undetermined Locale for a malformed tag rather than throwing. The catch covers
            // failures inside TranslationUtils.
            Locale.forLanguageTag(TranslationUtils.getLocale())
        } catch (e: Exception) {
            null
        }

    @Suppress("DEPRECATION")
    private fun applyLocale(context: Context, locale: Locale) {
        // A context without resources is skipped.
        val resources = context.resources ?: return
        // Only the first locale is compared, so a change in the rest of the list alone does not
        // trigger an update.
        if (localeOf(resources.configuration) == locale) return
        val config = Configuration(resources.configuration)
        config.setLocale(locale)
        // updateConfiguration changes the Resources object in place, so everything holding it sees
        // the new locale.
        resources.updateConfiguration(config, resources.displayMetrics)
    }

    /**
     * Takes the first entry of the configuration's locale list.
     */
    private fun localeOf(configuration: Configuration): Locale? =
        ConfigurationCompat.getLocales(configuration)[0]
}
