// Stands in for the FastBle BLE client library (not served by Maven Central); written from its callers.
package com.evsavo.monitor_app_bluetooth.fastble.utils

object HexUtil {

    /**
     * "0103" gives bytes 01 03; either case is read.
     */
    fun hexStringToBytes(hex: String): ByteArray =
        ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }

    /**
     * Lower-case hex of the bytes, a space after each byte when addSpace; "" for null.
     */
    fun formatHexString(data: ByteArray?, addSpace: Boolean): String =
        data?.joinToString(if (addSpace) " " else "") { "%02x".format(it) } ?: ""

    fun encodeHex(data: ByteArray, toLowerCase: Boolean): CharArray =
        formatHexString(data, false).let { if (toLowerCase) it else it.uppercase() }.toCharArray()
}
