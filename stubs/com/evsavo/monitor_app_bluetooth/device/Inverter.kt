// Stands in for the inverter, a device: a Modbus RTU register memory behind a BLE UART service,
// with the firmware-update frames that start with 4745. Not a library; written from the callers.
package com.evsavo.monitor_app_bluetooth.device

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import com.evsavo.monitor_app_bluetooth.fastble.utils.HexUtil
import com.evsavo.monitor_app_bluetooth.enums.SFGetAddressMaskType
import com.evsavo.monitor_app_bluetooth.utils.CRCUtils
import java.util.UUID
import java.util.zip.CRC32

/**
 * A scan finds the devices of inRange; the replacement BleManager hands every write to receive()
 * and sends back what it returns. All the settings below may be changed by the host.
 *
 * Firmware: a bin file is taken whole (its size field, 8 bytes before the last 1024-byte info
 * block, counts every byte) and its CRC32 (info block bytes 5-8, low byte first) covers all but
 * that info block; packages must arrive in order from startOffset.
 */
class Inverter(
    val name: String?,
    val mac: String,
    val rssi: Int,
    /**
     * Register memory, address to 16-bit value; a register not in it reads 0. Every block with a
     * mask starts with all of its fields supported.
     */
    val registers: MutableMap<Int, Int> = mutableMapOf(0x800A to 1, 0x1034 to 1, 0x2004 to 1, 0x2005 to 0x0102).apply {
        val blocks = SFGetAddressMaskType.values().map { it.address.toInt(16) } + listOf(0x9000, 0x1140)
        for (block in blocks) for (i in 0..3) put(block + i, 0xFFFF)
    },
    /** Measurement registers: a write here is refused with 90 02. */
    var readOnly: IntRange = 0x0400..0x07FF,
    var slave: Int = 1,
    /** Two ASCII chars the version query reports. */
    var mcuCodeName: String = "A1",
    /** Largest firmware package it buffers, in bytes. */
    var packageSize: Int = 1024,
    var startOffset: Long = 0x10000,
    var flashSize: Long = 0x40000
) {
    companion object {
        const val SERVICE = "6E400001-B5A3-F393-E0A9-E50E24DCCA9E"
        const val WRITE = "6E400002-B5A3-F393-E0A9-E50E24DCCA9E"
        const val NOTIFY = "6E400003-B5A3-F393-E0A9-E50E24DCCA9E"

        val inRange = mutableListOf(
            Inverter("EV-Inverter-01", "C4:7F:51:00:00:01", -52),
            Inverter("EV-Inverter-02", "C4:7F:51:00:00:02", -71),
            Inverter(null, "C4:7F:51:00:00:03", -88)
        )
    }

    /** CRC32 (hex, low byte first) and version of the firmware the last good check installed. */
    var firmwareCRC32 = "00000000"
    var firmwareVersion = ""
    private var pending = ""
    private var download: String? = null
    private val image = StringBuilder()

    fun gattService() = BluetoothGattService(UUID.fromString(SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
        addCharacteristic(BluetoothGattCharacteristic(UUID.fromString(WRITE), BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))
        addCharacteristic(BluetoothGattCharacteristic(UUID.fromString(NOTIFY), BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ))
    }

    /**
     * The reply to a write as notifications of at most 20 bytes; none while a firmware frame is
     * still incomplete, or for a frame it drops.
     */
    fun receive(bytes: ByteArray): List<ByteArray> {
        val hex = pending + HexUtil.formatHexString(bytes, false).uppercase()
        pending = ""
        val reply = if (!hex.startsWith("4745")) {
            modbus(hex)
        } else if (hex.length < 16 || hex.length < 16 + le(hex.substring(12, 16)).toInt(16) * 2) {
            pending = hex
            null
        } else {
            firmware(hex)
        }
        return reply?.let { HexUtil.hexStringToBytes(it).toList().chunked(20).map { p -> p.toByteArray() } } ?: emptyList()
    }

    private fun modbus(h: String): String? {
        if (h.length < 16 || h.substring(0, 2).toInt(16) != slave) return null
        val function = h.substring(2, 4).toInt(16)
        val start = h.substring(4, 8).toInt(16)
        val count = h.substring(8, 12).toInt(16)
        val error = when {
            !crcOk(h.dropLast(4), h.takeLast(4)) -> 3
            function == 3 -> return withCrc(h.substring(0, 4) + hex(count * 2L, 2) +
                    (start until start + count).joinToString("") { hex((registers[it] ?: 0).toLong(), 4) })
            function != 0x10 -> 1
            h.length != 18 + count * 4 || h.substring(12, 14).toInt(16) != count * 2 -> 3
            (start until start + count).any { it in readOnly } -> 2
            else -> {
                for (i in 0 until count) registers[start + i] = h.substring(14 + i * 4, 18 + i * 4).toInt(16)
                return withCrc(h.substring(0, 12))
            }
        }
        return withCrc(h.substring(0, 2) + hex((function or 0x80).toLong(), 2) + hex(error.toLong(), 2))
    }

    private fun firmware(h: String): String? {
        if (!crcOk(h.substring(8), h.substring(4, 8))) return null
        val data = h.substring(16)
        val announced = download
        return when (h.substring(8, 12)) {
            // handshake: the package size offered, cut to what it buffers
            "0000" -> reply("0080", data.take(2) + le(hex(minOf(le(data.substring(2, 6)).toLong(16), packageSize.toLong()), 4)) + data.substring(6, 8))
            // version query: type, installed CRC32, package size, MCU code name low byte first
            "1000" -> reply("1080", data.take(2) + firmwareCRC32 + le(hex(packageSize.toLong(), 4)) + le(ascii(mcuCodeName)))
            // download notice: name, version, size, CRC32, type
            "1100" -> {
                image.setLength(0)
                download = data
                if (le(data.substring(80, 88)).toLong(16) > flashSize) download = null
                reply("1180", if (download == null) "05" else "00")
            }
            // package: CRC32, offset, size, content
            "1200" -> reply("1280", when {
                announced == null || data.take(8) != announced.substring(88, 96) -> "04"
                le(data.substring(8, 16)).toLong(16) != startOffset + image.length / 2 -> "01"
                le(data.substring(16, 24)).toLong(16) * 2 != data.length - 24L -> "02"
                image.length / 2 + (data.length - 24) / 2 > flashSize -> "03"
                else -> "00".also { image.append(data.substring(24)) }
            })
            // check: CRC32, five zero bytes, immediately flag
            "1300" -> reply("1380", when {
                announced == null || data.take(8) != announced.substring(88, 96) -> "02"
                image.length / 2L != le(announced.substring(80, 88)).toLong(16) || image.length < 0x800 ||
                        crc32(image.substring(0, image.length - 0x800)) != data.take(8) -> "01"
                else -> "00".also {
                    firmwareCRC32 = data.take(8)
                    firmwareVersion = String(HexUtil.hexStringToBytes(announced.substring(40, 80))).trim('\u0000')
                    download = null
                }
            })
            else -> null
        }
    }

    private fun reply(function: String, data: String): String {
        val body = function + le(hex(data.length / 2L, 4)) + data
        return "4745" + CRCUtils.calculateCRC(body) + body
    }

    private fun withCrc(frame: String) = frame + CRCUtils.calculateCRC(frame)

    private fun crcOk(body: String, crc: String) = CRCUtils.calculateCRC(body).equals(crc, true)

    private fun crc32(hex: String) = le(hex(CRC32().apply { update(HexUtil.hexStringToBytes(hex)) }.value, 8))

    private fun hex(value: Long, digits: Int) = java.lang.Long.toHexString(value).uppercase().padStart(digits, '0')

    private fun le(hex: String) = hex.chunked(2).reversed().joinToString("")

    private fun ascii(text: String) = text.map { hex(it.code.toLong(), 2) }.joinToString("")
}
