/*
 * Turns product taps and key-value payloads into calls to RedirectionUtils, which chooses and
 * starts the screen. Failures while opening a product are logged instead of thrown.
 */
package com.qualaro.utils

import android.app.Activity
import android.content.Context
import com.qualaro.model.DynamicObject
import com.qualaro.model.Product
import com.qualaro.robin.kotlin.MyApplicationKt

/** Navigation from product lists: a product's page, and targets handed over as payloads. */
object NavigationUtils {

    /** Opens the product page of [product], as seen in the collection [collectionId]. */
    fun openProduct(context: Context, product: Product, source: String, collectionId: String) {
        // A context that is not an Activity is passed on as a null activity, so the launch adds a
        // new-task flag. A missing id or handle is sent as an empty string.
        try {
            RedirectionUtils.openProductPage(
                context as? Activity,
                context,
                product.productID.orEmpty(),
                product.handle.orEmpty(),
                source,
                collectionId
            )
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * Opens the target a payload describes with its "type", "value", "name" and optional
     * "sortParam" entries, for example {"type": "collection", "value": "summer"}.
     */
    fun processPayload(activity: Activity?, context: Context?, payload: Map<String, String?>?) {
        if (payload.isNullOrEmpty()) return
        val target = DynamicObject()
        target.type = payload["type"].orEmpty()
        target.value = payload["value"].orEmpty()
        target.name = payload["name"].orEmpty()
        // Both spellings of the sort key are accepted, the camel-case one first; an empty sort is
        // left unset.
        val sort = (payload["sortParam"] ?: payload["sortparam"]).orEmpty()
        if (sort.isNotEmpty()) target.sortparam = sort
        RedirectionUtils.redirect(activity, context, target, payload["source"].orEmpty())
    }
}
