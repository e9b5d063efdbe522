/*
 * Groups splash-screen constants in nested objects, so a use reads
 * SplashConstants.Timing.launchDelayMillis. The delay is a compile-time Long in milliseconds.
 */
package com.qualaro.robin.kotlin.utility

/** Fixed values used by the splash screen. */
object SplashConstants {

    object Timing {
        /**
         * How long the splash stays up before it moves on, both before the preview app's launch
         * and before the route to the next screen.
         */
        const val launchDelayMillis: Long = 2000L
    }
}
