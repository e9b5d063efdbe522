package com.qualaro.utils

/** Null-safe checks on Boolean values that may be absent. */
object BooleanUtils {

    /** True only for a value that is present and true; null counts as false. */
    fun isTrue(value: Boolean?): Boolean = value == true
}
