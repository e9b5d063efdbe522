/*
 * Checks that a string is "#" followed by exactly six or eight hex digits, in either letter case;
 * empty input returns false.
 */
package com.qualaro.robin.kotlin.utility

/**
 * Utility to validate color codes.
 */
class ColorValidator {
    companion object {
        fun isValidHex(color: String): Boolean {
            return if (color.isNotEmpty()) {
                val regex = Regex("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{8})$")
                regex.matches(color)
            } else false
        }
    }
}
