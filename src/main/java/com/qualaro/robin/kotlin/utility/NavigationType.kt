/*
 * Names three navigation kinds, PUSH, DEEPLINK and DIRECT, with no data or behavior.
 */
package com.qualaro.robin.kotlin.utility

enum class NavigationType {
    PUSH,
    DEEPLINK,
    DIRECT
}
