/*
 * Declares the native call that supplies AppInitData's packed bytes.
 */
package com.qualaro.robin.kotlin.utility

/**
 * Thin JNI shim returning the packed init bytes.
 * Does not call [System.loadLibrary]; [Keys] loads `native-lib`.
 */
internal class AppInitNativeBridge {
    external fun readPackedInitBytes(): ByteArray
}
