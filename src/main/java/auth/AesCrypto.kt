package auth

import com.qualaro.robin.kotlin.crashReporter
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Output has the form "<ivHex>:<ciphertextHex>". encrypt and decrypt must derive the key the same
 * way, with SHA-256 over the UTF-8 key string.
 */
object AesCrypto {

    /**
     * Encrypts [plainText] using [masterKeyUtf8].
     *
     * Algorithm flow:
     *   1. Generate a random 16-byte IV (initialization vector)
     *   2. Derive a 32-byte AES key from [masterKeyUtf8] using SHA-256
     *   3. Encrypt using AES-CTR (Counter mode)
     *   4. Encode IV and ciphertext as hex and join with ":" (IV:Ciphertext)
     *
     * @param plainText Plaintext to encrypt.
     * @param masterKeyUtf8 Master key used for AES-CTR encryption.
     * @return `"<ivHex>:<ciphertextHex>"` on success, null on failure.
     */
    fun encrypt(plainText: String, masterKeyUtf8: String): String? {
        AuthLogger.logStep("crypto.encrypt.input.plaintext", plainText)
        AuthLogger.logStep("crypto.encrypt.input.masterKeyUtf8", masterKeyUtf8)
        return try {
            // CTR needs a fresh IV for every message under the same key, so a new random 16-byte
            // IV is drawn on each call.
            val iv = ByteArray(16)
            SecureRandom().nextBytes(iv)

            // SHA-256 always yields 32 bytes, so every key string becomes an AES-256 key.
            val keyBytes = MessageDigest.getInstance("SHA-256")
                .digest(masterKeyUtf8.toByteArray(Charsets.UTF_8))

            val cipher = Cipher.getInstance("AES/CTR/NoPadding")
            cipher.init(
                Cipher.ENCRYPT_MODE,
                SecretKeySpec(keyBytes, "AES"),
                IvParameterSpec(iv),
            )

            // CTR needs no padding, so the ciphertext is as long as the UTF-8 plaintext. For
            // example, 10 bytes in gives 32 IV hex characters, ":", then 20 hex characters.
            val ciphertext = cipher.doFinal(plainText.toByteArray(Charsets.UTF_8))
            val output = "${iv.toHex()}:${ciphertext.toHex()}"
            AuthLogger.logStep("crypto.encrypt.output", output)
            output
        } catch (e: Exception) {
            AuthLogger.logFailure("crypto.encrypt", e.message.orEmpty())
            crashReporter.logException(e, false)
            null
        }
    }

    /**
     * Decrypts [encoded] using [masterKeyUtf8].
     *
     * Algorithm flow:
     *   1. Split [encoded] at ":"
     *   2. Decode hex parts into IV and ciphertext bytes
     *   3. Derive the same 32-byte AES key from [masterKeyUtf8]
     *   4. Decrypt using AES-CTR (Counter mode)
     *
     * @param encoded `"ivHex:ciphertextHex"` string produced by [encrypt].
     * @param masterKeyUtf8 Master key used for AES-CTR decryption.
     * @return UTF-8 plaintext on success, null on failure.
     */
    fun decrypt(encoded: String, masterKeyUtf8: String): String? {
        AuthLogger.logStep("crypto.decrypt.input.encoded", encoded)
        AuthLogger.logStep("crypto.decrypt.input.masterKeyUtf8", masterKeyUtf8)
        return try {
            // limit = 2 splits only at the first colon. Any later colons stay in the ciphertext
            // part and make hex parsing throw.
            val parts = encoded.split(":", limit = 2)
            if (parts.size < 2) return null

            val iv = hexToBytes(parts[0])
            val ciphertext = hexToBytes(parts[1])
            // A wrong-sized IV returns null without logging, while malformed hex throws and is
            // logged by the catch.
            if (iv.size != 16) return null

            val keyBytes = MessageDigest.getInstance("SHA-256")
                .digest(masterKeyUtf8.toByteArray(Charsets.UTF_8))

            val cipher = Cipher.getInstance("AES/CTR/NoPadding")
            cipher.init(
                Cipher.DECRYPT_MODE,
                SecretKeySpec(keyBytes, "AES"),
                IvParameterSpec(iv),
            )

            // CTR has no integrity check, so a different key or altered ciphertext gives different
            // bytes rather than an exception.
            val plaintext = String(cipher.doFinal(ciphertext), Charsets.UTF_8)
            AuthLogger.logStep("crypto.decrypt.output.plaintext", plaintext)
            plaintext
        } catch (e: Exception) {
            AuthLogger.logFailure("crypto.decrypt", e.message.orEmpty())
            crashReporter.logException(e, false)
            null
        }
    }

    /**
     * Trims surrounding whitespace and accepts either letter case. An odd length or a non-hex
     * character throws IllegalArgumentException.
     */
    private fun hexToBytes(hex: String): ByteArray {
        val cleanedHex = hex.trim()
        require(cleanedHex.length % 2 == 0) { "Invalid hex length: ${cleanedHex.length}" }

        return ByteArray(cleanedHex.length / 2) { index ->
            val hi = Character.digit(cleanedHex[index * 2], 16)
            val lo = Character.digit(cleanedHex[(index * 2) + 1], 16)
            require(hi >= 0 && lo >= 0) { "Invalid hex character at index ${index * 2}" }
            ((hi shl 4) + lo).toByte()
        }
    }

    private fun ByteArray.toHex(): String =
        joinToString("") { byte -> "%02x".format(byte) }
}
