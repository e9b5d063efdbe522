/*
 * Builds the property maps for product, collection and campaign events and hands each one to
 * AnalyticsUtils.send, which decides whether WebEngage is on. The two sets are the only state.
 * Collection views and notification clicks add their trimmed id, and a repeated add within the
 * session is skipped until reset clears both sets. Product events have no such guard and are sent
 * every time.
 */
package com.qualaro.utils

import android.content.Context
import com.qualaro.model.AppConfig
import com.qualaro.model.Product
import java.util.Collections
import webengage.WebEngageTracker

/**
 * Shopping events of one app session (a wishlist add or remove from a product row, a collection
 * opened, a push notification opened), sent through [AnalyticsUtils]. A collection view and a
 * notification click count once per session; [reset] starts a new session when the store data
 * has been loaded again.
 */
object CartAnalytics {

    private const val NOTIFICATION_CLICKED_EVENT = "Push Notification Clicked"
    private const val CAMPAIGN_ID_KEY = "Campaign ID"

    /**
     * Synchronized wrappers, so ids added from different threads and a concurrent reset do not
     * corrupt the sets.
     */
    private val viewedCollections: MutableSet<String> = Collections.synchronizedSet(HashSet())
    private val clickedCampaigns: MutableSet<String> = Collections.synchronizedSet(HashSet())

    /** Forgets what this session already counted. */
    fun reset() {
        viewedCollections.clear()
        clickedCampaigns.clear()
    }

    /** The product was added (to the wishlist of a product row). */
    fun trackAddition(product: Product, context: Context?) {
        AnalyticsUtils.send(WebEngageTracker.addedToWishlistEvent, productProperties(product))
    }

    /** The product was removed (from the wishlist of a product row). */
    fun trackRemoval(product: Product, context: Context?) {
        AnalyticsUtils.send(WebEngageTracker.removedFromWishlistEvent, productProperties(product))
    }

    /** A collection was shown; once per collection and session. */
    fun trackCollectionView(collectionId: String) {
        val id = collectionId.trim()
        // add returns false when the id is already present, so a second view of " summer " trims
        // to the same "summer" and sends nothing.
        if (id.isEmpty() || !viewedCollections.add(id)) return
        val properties = HashMap<String, Any>()
        properties[WebEngageTracker.categoryIdKey] = id
        AnalyticsUtils.send(WebEngageTracker.categoryViewedEvent, properties)
    }

    /** A push notification of the campaign was opened; once per campaign and session. */
    fun trackNotificationClick(campaignId: String) {
        val id = campaignId.trim()
        if (id.isEmpty() || !clickedCampaigns.add(id)) return
        val properties = HashMap<String, Any>()
        properties[CAMPAIGN_ID_KEY] = id
        AnalyticsUtils.send(NOTIFICATION_CLICKED_EVENT, properties)
    }

    private fun productProperties(product: Product): HashMap<String, Any> {
        val properties = HashMap<String, Any>()
        product.productID?.let { properties[WebEngageTracker.productIdKey] = it }
        product.name?.let { properties[WebEngageTracker.titleKey] = it }
        product.sellingPrice?.let { properties[WebEngageTracker.priceKey] = it.toDouble() }
        product.quantity?.let { properties[WebEngageTracker.quantityKey] = it }
        val currency = AppConfig.isoCurrencyCode.orEmpty()
        // A missing or empty store currency leaves the key out rather than sending "".
        if (currency.isNotEmpty()) properties[WebEngageTracker.currencyKey] = currency
        return properties
    }
}
