package com.evsavo.monitor_app_bluetooth.utils

/**
 * The CRC16 of Modbus RTU (polynomial 0xA001 reflected, start 0xFFFF), also used by the firmware
 * frames.
 */
object CRCUtils {

    /**
     * CRC of the bytes that the hex text holds, as 4 upper-case hex chars with the low byte first,
     * ready to append to a frame: "010300000001" gives "840A".
     */
    fun calculateCRC(hex: String): String {
        var crc = 0xFFFF
        for (byte in hex.chunked(2)) {
            crc = crc xor byte.toInt(16)
            for (bit in 0 until 8) {
                crc = if (crc and 1 != 0) (crc ushr 1) xor 0xA001 else crc ushr 1
            }
        }
        return zeroPadding(Integer.toHexString(crc and 0xFF), 2).uppercase() +
                zeroPadding(Integer.toHexString(crc ushr 8), 2).uppercase()
    }
}
