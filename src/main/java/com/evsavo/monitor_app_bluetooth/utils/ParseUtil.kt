package com.evsavo.monitor_app_bluetooth.utils

import java.math.BigInteger
import kotlin.math.roundToLong

/**
 * Conversions between hex text and numbers or ASCII. Hex comes out in upper case without padding;
 * callers pad with zeroPadding.
 */
object ParseUtil {

    /**
     * Unsigned value of the hex text, so "FFFF" gives 65535; a signed 16-bit register is
     * hexStringToDecimal(h).toShort(). Null or empty text gives 0.
     */
    fun hexStringToDecimal(hex: String?): Int =
        if (hex.isNullOrEmpty()) 0 else hex.toLong(16).toInt()

    /**
     * A negative value comes out as its 32-bit two's complement, so -1 gives "FFFFFFFF".
     */
    fun decimalToHexString(num: Int): String = Integer.toHexString(num).uppercase()

    fun decimalToHexString(num: Long): String = java.lang.Long.toHexString(num).uppercase()

    /**
     * Rounds to the nearest whole number first, so 0.3 / 0.001 gives "12C" (300).
     */
    fun decimalToHexString(num: Double): String = decimalToHexString(num.roundToLong())

    /**
     * Signed 32-bit value as hex, two's complement for negatives.
     */
    fun I32ToHexString(num: Int): String = decimalToHexString(num)

    /**
     * "110" gives "6".
     */
    fun binaryStringToHexString(binary: String): String =
        binary.toLong(2).toString(16).uppercase()

    /**
     * Each byte becomes one character; the zero bytes that pad a field are dropped (Kotlin's
     * trim() keeps '\u0000').
     */
    fun hexToASCII(hex: String): String =
        hex.chunked(2).map { it.toInt(16).toChar() }.joinToString("").trim('\u0000')

    fun ASCIIToHex(text: String): String =
        text.map { zeroPadding(Integer.toHexString(it.code).uppercase(), 2) }.joinToString("")

    fun hexStringToLong(hex: String): BigInteger = BigInteger(hex, 16)

    /**
     * Decimal text to hex, so "65536" gives "10000".
     */
    fun longToHexString(num: String): String = BigInteger(num).toString(16).uppercase()

    fun longToHexString(num: Long): String = decimalToHexString(num)
}
