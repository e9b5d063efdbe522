/*
 * Gives out one EventApiInterface, built from the shared no-logging Retrofit client the first time
 * getApi is called.
 */
package eventapi

import app.network.ApiClientFactory
import com.qualaro.robin.kotlin.integration.fcm.network.EventApiInterface

/**
 * The in-house events API. Calls carry their full URL, so the base URL does not matter; the
 * client sends the device headers but no Authorization, since the events server is not the
 * store's backend.
 */
object EventApiProvider {

    /**
     * Kotlin's lazy is synchronized by default, so every caller shares this one instance.
     */
    private val eventApi: EventApiInterface by lazy {
        ApiClientFactory.retrofitNoLogging.create(EventApiInterface::class.java)
    }

    fun getApi(): EventApiInterface = eventApi
}
