/*
 * Gives access to values held in native-lib and routes appInitPayload through AppInitData.
 * TokenDecryptor reads IVs, URLs and keys from it.
 */
package com.qualaro.robin.kotlin.utility

object Keys {

    init {
        // Runs on first access to Keys, before any external function below can be called.
        System.loadLibrary("native-lib")
    }

    /**
     * Session bootstrap string, built via [AppInitData]; [TokenDecryptor.decrypt] hashes it with MD5.
     */
    fun appInitPayload(): String = AppInitData.utf8AppInitPayload()

    external fun type(): String
    external fun payLoad(): String
    external fun algorithm(): String
    external fun secretKey(): String
    external fun prodIV(): String
    external fun devIV(): String

    external fun liveUrl() : String
    external fun devUrl() : String
}
