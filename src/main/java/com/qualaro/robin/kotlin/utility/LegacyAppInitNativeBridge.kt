/*
 * Loads native-lib in its own companion initializer, so LegacyAppInitData works even if Keys was
 * never touched.
 */
package com.qualaro.robin.kotlin.utility

internal class LegacyAppInitNativeBridge {
    companion object {
        init {
            System.loadLibrary("native-lib")
        }
    }

    external fun readPackedInitBytes(): ByteArray
}
