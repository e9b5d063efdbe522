/*
 * Checks how RewardHistoryMapper.buildRewardEntries turns one RewardHistoryItem into rows under
 * each combination of two global AppConfig flags.
 */
package com.qualaro.robin.kotlin.utility

import com.qualaro.model.AppConfig
import com.qualaro.robin.kotlin.data.model.response.RewardHistoryItem
import fd.RewardHistoryRow
import org.junit.Assert.assertEquals
import org.junit.Test

class RewardHistoryMapperTest {
    private val item =
        RewardHistoryItem("501", 30, "2026-11-02", "2026-11-03", null, "Welcome credit", "RW1", "10.00", "9001")

    /**
     * Both flags are global state read by the mapper, so they are set before every mapping to keep
     * the cases independent.
     */
    private fun map(creditsAddOn: Boolean, codesAddOn: Boolean): List<RewardHistoryRow> {
        AppConfig.flitsEnabled = creditsAddOn
        AppConfig.rewardifyFlagEnabled = codesAddOn
        return RewardHistoryMapper.buildRewardEntries(listOf(item))
    }

    @Test
    fun keepsOnlyTheFieldsOfTheEnabledAddOnWithCreditsFirst() {
        // With the credits flag on, the row keeps the first six fields, with the number 30 as the
        // string "30", and clears the code fields; this wins even when both flags are on.
        val credits = RewardHistoryRow("501", "30", "2026-11-02", "2026-11-03", null, "Welcome credit", null, null, null)
        assertEquals(listOf(credits), map(creditsAddOn = true, codesAddOn = false))
        assertEquals(listOf(credits), map(creditsAddOn = true, codesAddOn = true))
        val code = RewardHistoryRow(null, null, null, null, null, null, "RW1", "10.00", "9001")
        assertEquals(listOf(code), map(creditsAddOn = false, codesAddOn = true))
        // With neither flag on, the item produces no row at all.
        assertEquals(emptyList<RewardHistoryRow>(), map(creditsAddOn = false, codesAddOn = false))
    }
}
