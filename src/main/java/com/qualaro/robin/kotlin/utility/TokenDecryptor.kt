/*
 * Decrypts AES-CBC tokens. The token is hex ciphertext, and the key is the bytes of a 32-character
 * MD5 hex string. Telemetry tokens arrive Base64-wrapped, and the environment chosen by
 * BASE_API_URL decides both their IV and key source. Other tokens carry their own IV after a colon
 * and use a key built from the secret key and the device hash.
 */
package com.qualaro.robin.kotlin.utility

import android.util.Base64
import com.google.android.gms.common.util.Hex
import com.qualaro.model.AppConstants

import java.math.BigInteger
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class TokenDecryptor {
    /**
     * Both IVs are fetched from native code once, when the decryptor is constructed.
     */
    private val prodIv: String = Keys.prodIV()
    private val devIv: String = Keys.devIV()
    private val cipherTransformation = "AES/CBC/PKCS5Padding"

    private fun md5Hex(input: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(input.toByteArray())
        // BigInteger drops leading zero nibbles, so a digest starting with 0x0a gives 31 hex
        // digits; padStart restores the full 32.
        return BigInteger(1, digest).toString(16).padStart(32, '0')
    }

    fun decodeBase64(base64String: String): String {
        return String(Base64.decode(base64String, Base64.DEFAULT))
    }

    fun decrypt(token: String, isFromTelemetry: Boolean): String {
        var initToken: String
        val encryptedData: String
        val ivHex: String
        if (isFromTelemetry) {
            initToken = decodeBase64(token)
            // Pick the IV by the API environment
            ivHex = when {
                // The live and dev URLs both select prodIv; any other base URL selects devIv.
                AppConstants.BASE_API_URL.equals(Keys.liveUrl(), ignoreCase = true) || AppConstants.BASE_API_URL.equals(Keys.devUrl(),ignoreCase = true) -> prodIv
                else -> devIv
            }

            val md5Key = when {
                // Same environment test as for the IV, so the key and IV always come from the same
                // side.
                AppConstants.BASE_API_URL.equals(Keys.liveUrl(), ignoreCase = true) || AppConstants.BASE_API_URL.equals(Keys.devUrl(),ignoreCase = true) -> md5Hex(Keys.appInitPayload())
                else -> md5Hex(AppConstants.DEV_SERVERS_JWT_KET)
            }
            encryptedData = initToken
            // initToken is reused to carry the key string, so the shared code below reads the key
            // from it in both branches.
            initToken = md5Key
        } else {
            // Expects "cipherHex:ivHex"; a token without a colon makes parts[1] throw before the
            // try block.
            val parts = token.split(":")
            encryptedData = parts[0]
            ivHex = parts[1]
            initToken = md5Hex(Keys.secretKey() + AppUtils.getClientInfo().getDeviceHash())
        }

        var result = ""
        try {
            // Prepare MD5 key and IV
            val md5Key = initToken.toByteArray()
            val initVector = Hex.stringToBytes(ivHex)
            val encryptedBytes = Hex.stringToBytes(encryptedData)

            // Decrypt the data
            val secretKeySpec = SecretKeySpec(md5Key, cipherTransformation)
            val cipher = Cipher.getInstance(cipherTransformation)
            val ivSpec =  IvParameterSpec(initVector)
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivSpec)

            // Decrypt the data
            val decryptedBytes = cipher.doFinal(encryptedBytes)
            result  = String(decryptedBytes)
        } catch (e: Exception) {
            // A bad key, IV, padding or hex input ends here, and decrypt then returns an empty
            // string.
            e.printStackTrace()
        }

        return result
    }
}
