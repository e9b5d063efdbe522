/*
 * Keeps process-wide JSONArrays of banner positions, one per cart slot, which other code replaces
 * or appends to directly. It also clears the saved low-code coupons through PreferenceManager.
 */
package com.qualaro.robin.kotlin.lowCode

import com.qualaro.robin.kotlin.data.manager.PreferenceManager
import org.json.JSONArray

/**
 * Process-wide state of the low-code cart customisations: where web-view banners were placed in
 * the cart, and the coupons saved by the low-code checkout.
 */
object LowCodeHelper {

    /**
     * Positions of the banners shown at each cart slot, reported by the cart metrics and reset
     * with AppUtils.resetLowCodeLists.
     */
    var aboveCartItemPositions = JSONArray()
    /**
     * Each slot has its own array, so a reset must replace every one of them to leave no positions
     * from an earlier cart.
     */
    var belowCartItemPositions = JSONArray()
    var belowAddMorePositions = JSONArray()
    var abovePriceDetailsPositions = JSONArray()
    var belowPriceDetailsPositions = JSONArray()
    var belowClearCartPositions = JSONArray()
    var hiddenPositions = JSONArray()

    /** Preference that holds the low-code checkout's saved coupons (a JSON map code to value). */
    private const val COUPONS_KEY = "low_code_coupons"

    /**
     * Forgets the low-code checkout's saved coupons, so a new session or customer starts with an
     * empty coupon list.
     */
    fun clearCheckout() {
        // Overwrites the stored value in place rather than deleting the key.
        PreferenceManager.put(COUPONS_KEY, "")
    }
}
