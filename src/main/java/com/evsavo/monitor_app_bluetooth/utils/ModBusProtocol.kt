package com.evsavo.monitor_app_bluetooth.utils

/**
 * Builds Modbus RTU frames as hex text: slave address, function code, start register, register
 * count, (byte count and data for writes), CRC.
 */
class ModBusProtocol {

    private val slaveAddress = "01"

    /**
     * Function 03: read count registers from start.
     */
    fun getCode(start: String, count: Int): String =
        withCRC(slaveAddress + "03" + start + zeroPadding(ParseUtil.decimalToHexString(count), 4))

    /**
     * Function 10: write count registers from start with the hex data (4 chars a register).
     */
    fun getCode(start: String, count: Int, hex: String): String =
        withCRC(
            slaveAddress + "10" + start + zeroPadding(ParseUtil.decimalToHexString(count), 4) +
                    zeroPadding(ParseUtil.decimalToHexString(count * 2), 2) + hex
        )

    /**
     * Function 10 with the flag as the register value: 0001 for true, 0000 for false.
     */
    fun getCode(start: String, count: Int, flag: Boolean): String =
        getCode(start, count, if (flag) "0001" else "0000")

    private fun withCRC(frame: String) = frame + CRCUtils.calculateCRC(frame)
}
