/*
 * Posts live-video add-to-cart events to the backend's analytics endpoint through the caller's
 * view model. One shared instance holds a session id made once per process.
 */
package db

import app.analytics.AnalyticsRequest
import app.viewmodel.BlynkAnalyticsViewModel
import com.qualaro.model.AppConstants
import com.qualaro.model.Product
import java.util.UUID
import livevideo.LiveVideoResponse

/** The live video analytics of this app run: one session id, events posted to the backend's analytics. */
class LiveAnalytics private constructor() {
    /**
     * Random on creation. Since instance is lazy and single, it stays fixed for the life of the
     * process.
     */
    private val sessionId = UUID.randomUUID().toString()

    fun getSessionId(): String = sessionId

    /** Reports [product] added in the live of [campaignId]; a failed post is dropped. */
    fun trackAddToCart(
        viewModel: BlynkAnalyticsViewModel,
        liveVideoResponse: LiveVideoResponse,
        product: Product,
        campaignId: String,
        sessionId: String
    ) {
        // The request carries the sessionId argument, not this object's field. The two empty
        // lambdas drop both the result and any failure.
        viewModel.trackAnalytics(
            AppConstants.BASE_API_URL + "/analytics/event",
            AnalyticsRequest(campaignId, sessionId, "addToCart", product.productID),
            {},
            {}
        )
    }

    companion object {
        /**
         * Created on first access. Kotlin's lazy is synchronized by default, so threads share one
         * instance.
         */
        val instance by lazy { LiveAnalytics() }
    }
}
