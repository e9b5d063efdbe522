/*
 * Sends product-search analytics to CleverTap's default instance, with the event name kept in one
 * place.
 */
package analytics

import android.content.Context
import com.clevertap.android.sdk.CleverTapAPI

/** The CleverTap events of the product list. */
object CleverTapHelper {

    fun searchEventName(): String = "Product Searched"

    /** Sends [eventName] with the searched [keyword]. */
    fun pushSearchEvent(context: Context?, eventName: String, keyword: String) {
        // Nothing is sent when context is null or no default CleverTap instance is returned.
        context?.let { CleverTapAPI.getDefaultInstance(it)?.pushEvent(eventName, mapOf("Keyword" to keyword)) }
    }
}
