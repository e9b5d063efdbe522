/*
 * Checks that ColorValidator.isValidHex accepts only a hash followed by exactly six or eight hex
 * digits, in either case.
 */
package com.qualaro.robin.kotlin.utility

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ColorValidatorTest {
    @Test
    fun acceptsSixOrEightHexDigitsAfterTheHash() {
        assertTrue(ColorValidator.isValidHex("#1A2B3C"))
        assertTrue(ColorValidator.isValidHex("#801a2b3c"))
        // Each rejected string is passed as the assertion message, so a failure names the input
        // that slipped through.
        listOf("", "#FFF", "1A2B3C", "#1A2B3G", "#1A2B3C4").forEach { assertFalse(it, ColorValidator.isValidHex(it)) }
    }
}
