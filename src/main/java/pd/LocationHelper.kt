/*
 * Reports a location the device already knows, without asking for a new reading, as JSON with an
 * optional country code. requestLocation checks permission and picks the newest stored location on
 * the calling thread. It then geocodes on a new plain thread and posts the result to the main
 * looper. Callers should therefore not block waiting for the callback, which may never come.
 */
package pd

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import java.util.Locale
import org.json.JSONObject

/**
 * The device's position for the store switcher page, taken from the freshest last known location
 * of any enabled provider. Without location permission, or when no provider knows a location,
 * the callback is not called.
 */
class LocationHelper {

    /**
     * The callback runs on the main thread with latitude, longitude and accuracy (metres), plus
     * countryCode when the platform geocoder can name the country.
     */
    fun requestLocation(context: Context, onLocation: (JSONObject) -> Unit) {
        // The application context is the one kept by the background thread and the geocoder; the
        // given context is used only when it has no application context.
        val appContext = context.applicationContext ?: context
        // Either fine or coarse permission is enough to go on.
        if (!hasPermission(appContext)) return
        val location = lastKnownLocation(appContext) ?: return
        // The geocoder may block on the network, so it runs off the main thread.
        Thread {
            val json = JSONObject().apply {
                put("latitude", location.latitude)
                put("longitude", location.longitude)
                put("accuracy", location.accuracy.toDouble())
                // The countryCode key is added only when the geocoder named a country; otherwise
                // the JSON simply lacks it.
                countryCodeOf(appContext, location)?.let { put("countryCode", it) }
            }
            // Every call makes its own Handler on the main looper, so onLocation always runs on
            // the main thread.
            Handler(Looper.getMainLooper()).post { onLocation(json) }
        }.start()
    }

    private fun hasPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    private fun lastKnownLocation(context: Context): Location? {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        return try {
            // getProviders(true) lists only enabled providers. Providers with no stored location
            // are dropped, and the location with the largest time wins, so an older GPS reading
            // loses to a newer network one.
            locationManager.getProviders(true)
                .mapNotNull { provider -> locationManager.getLastKnownLocation(provider) }
                .maxByOrNull { it.time }
        } catch (e: SecurityException) {
            // getLastKnownLocation throws SecurityException when permission is missing; that case
            // is treated the same as having no location.
            null
        }
    }

    @Suppress("DEPRECATION")
    private fun countryCodeOf(context: Context, location: Location): String? {
        // A device with no geocoder backend gives no country code.
        if (!Geocoder.isPresent()) return null
        return try {
            // At most one result is asked for and only its country is read. The blocking
            // getFromLocation overload is deprecated, which is why the warning is suppressed. Any
            // failure, such as no network, yields null.
            Geocoder(context, Locale.getDefault())
                .getFromLocation(location.latitude, location.longitude, 1)
                ?.firstOrNull()
                ?.countryCode
        } catch (e: Exception) {
            null
        }
    }
}
