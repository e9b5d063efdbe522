/*
 * Builds the session bootstrap string. It takes packed bytes from AppInitNativeBridge, rotates
 * each byte left by one bit, XORs it with a repeating key and decodes the first 39 bytes as UTF-8.
 */
package com.qualaro.robin.kotlin.utility

/**
 * Session bootstrap material for [TokenDecryptor] via [Keys.appInitPayload].
 *
 * Packed bytes come from native code and are combined here with key half B.
 */
object AppInitData {

    /** Key half B. */
    private fun assembleKeyB(): ByteArray = byteArrayOf(0x00, 0x00, 0x00, 0x00)

    private fun decoyTransform(data: ByteArray): Int {
        var h = 551995544
        for (b in data) {
            h = h xor ((b.toInt() and 0xFF) shl (h % 8))
        }
        return h
    }

    /**
     * Rotates an 8-bit value left by one, e.g. 0x81: shl 1 gives 0x102, ushr 7 gives 0x01, and
     * masking leaves 0x03.
     */
    private fun rol1(b: Int): Int = ((b shl 1) or (b ushr 7)) and 0xFF

    /**
     * Unpack + combine in one pass; the working buffers are zeroed before returning.
     */
    fun utf8AppInitPayload(): String {
        val packA = AppInitNativeBridge().readPackedInitBytes()
        val keyB = assembleKeyB()
        // Result is discarded; it does not affect the output.
        decoyTransform(packA)

        // The output length is fixed at 39, so packA must hold at least 39 bytes or the loop
        // throws ArrayIndexOutOfBoundsException.
        val out = ByteArray(39)
        for (i in out.indices) {
            val a = packA[i].toInt() and 0xFF
            // The modulo index makes keyB repeat across the output, whatever its length.
            val k = keyB[i % keyB.size].toInt() and 0xFF
            out[i] = (rol1(a) xor k).toByte()
        }
        val s = String(out, Charsets.UTF_8)
        out.fill(0)
        packA.fill(0)
        keyB.fill(0)
        return s
    }
}
