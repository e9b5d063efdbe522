/*
 * Produces a bootstrap string in the same way as AppInitData. It rotates each byte from
 * LegacyAppInitNativeBridge left by one bit, XORs it with a repeating key and decodes 37 bytes as
 * UTF-8.
 */
package com.qualaro.robin.kotlin.utility

/**
 * Same contract as [AppInitData], with its own native bridge, key half and payload length.
 */
object LegacyAppInitData {

    /** Key half B. */
    private fun assembleKeyB(): ByteArray = byteArrayOf(0x00, 0x00, 0x00, 0x00)

    private fun decoyTransform(data: ByteArray): Int {
        var h = 1649639062
        for (b in data) {
            h = h xor ((b.toInt() and 0xFF) shl (h % 8))
        }
        return h
    }

    private fun rol1(b: Int): Int = ((b shl 1) or (b ushr 7)) and 0xFF

    fun utf8AppInitPayload(): String {
        val packA = LegacyAppInitNativeBridge().readPackedInitBytes()
        val keyB = assembleKeyB()
        decoyTransform(packA)

        // A fixed 37-byte output, so the native array must be at least that long.
        val out = ByteArray(37)
        for (i in out.indices) {
            val a = packA[i].toInt() and 0xFF
            // Indexing by i % keyB.size repeats the key over all 37 positions.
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
