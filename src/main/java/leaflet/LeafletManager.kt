package leaflet

import android.content.Context
import app.network.ApiClientFactory
import app.payload.DeviceRegisterRequest
import app.payload.LeafletUpdateRequestBody
import app.repository.LeafletRepository
import com.qualaro.robin.kotlin.crashReporter
import com.qualaro.robin.kotlin.data.network.LeafletApi
import com.qualaro.utils.TranslationUtils
import java.util.TimeZone

/** The device's registration for price testing: its leaflet id and token, kept in preferences. */
object LeafletManager {
    private const val PREFS = "leaflet"

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun repository(context: Context) =
        LeafletRepository.create(context, ApiClientFactory.retrofit.create(LeafletApi::class.java))

    fun getLeafletDeviceId(context: Context): String = prefs(context).getString("id", null).orEmpty()

    /** Registers the device with its screen, time zone and language, and keeps its id and token. */
    fun registerDevice(context: Context) {
        val metrics = context.resources.displayMetrics
        val request = DeviceRegisterRequest(metrics.widthPixels, metrics.heightPixels, metrics.widthPixels,
            TimeZone.getDefault().id, null, TranslationUtils.currentLanguage(), metrics.heightPixels)
        repository(context).registerPriceTesting(request).subscribe({ crashReporter.logError(it, false) }) {
            prefs(context).edit().putString("id", it.id).putString("token", it.token).apply()
        }
    }

    /** Sends the registered device's current time zone and language. */
    fun syncDevice(context: Context) {
        val token = prefs(context).getString("token", null).orEmpty()
        repository(context).updatePriceTesting(token, "/api/v1/leaflet/devices/${getLeafletDeviceId(context)}",
            LeafletUpdateRequestBody(TranslationUtils.currentLanguage(), TimeZone.getDefault().id))
            .subscribe({ crashReporter.logError(it, false) })
    }
}
