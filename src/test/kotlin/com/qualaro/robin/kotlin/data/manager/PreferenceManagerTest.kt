/*
 * Checks that a set stored under a key is kept as indexed entries such as "tags_0", and that a
 * smaller set written over a larger one leaves none of the older indexes.
 */
package com.qualaro.robin.kotlin.data.manager

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferenceManagerTest {
    @Test
    fun aSetStoredOverALargerOneKeepsOnlyItsOwnEntries() {
        PreferenceManager.put("tags", setOf("a", "b", "c"))
        PreferenceManager.put("tags", setOf("d"))
        assertEquals(mapOf("tags_0" to "d"), PreferenceManager.getPreferences().all.filterKeys { it.startsWith("tags_") })
    }
}
