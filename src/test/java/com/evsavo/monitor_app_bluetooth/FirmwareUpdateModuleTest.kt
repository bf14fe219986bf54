/*
 * Runs firmware updates from hex content against a connected device whose MCU code name, package
 * size and stored CRC32 are preset. bin builds a 2048-byte image whose info block carries a CRC
 * over the code part and fixed-width text fields. The tests follow the stage events, the bin-info
 * event and the completion event, and check failures by stage and code.
 */
package com.evsavo.monitor_app_bluetooth

import android.os.Looper
import com.evsavo.monitor_app_bluetooth.fastble.utils.HexUtil
import com.facebook.react.bridge.ReadableMap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.zip.CRC32

@RunWith(RobolectricTestRunner::class)
class FirmwareUpdateModuleTest {
    private val host = TestHost().apply { connect(); device.mcuCodeName = "A1"; device.packageSize = 1024; device.firmwareCRC32 = "00000000" }
    private val firmware get() = host.modules["SFFirmwareUpdate"] as FirmwareUpdateModule

    /**
     * Text as hex right-padded with zero bytes to a fixed width, so ascii("V1.2", 20) is 8 digits
     * followed by 32 zeros.
     */
    private fun ascii(text: String, bytes: Int) = text.map { "%02X".format(it.code) }.joinToString("").padEnd(bytes * 2, '0')
    /**
     * A 32-bit value as little-endian hex: 2048 gives "00080000".
     */
    private fun le(value: Long) = "%08X".format(value).chunked(2).reversed().joinToString("")
    private fun crc32(hex: String) = le(CRC32().apply { update(HexUtil.hexStringToBytes(hex)) }.value)

    /** 1 KiB of code ending in the size field, then the 1 KiB info block. */
    private fun bin(codeName: String): String {
        // 1016 counting bytes, the size 2048 little-endian and four zero bytes make the 1024 code
        // bytes.
        val code = (0 until 1016).joinToString("") { "%02X".format(it % 256) } + le(2048) + "00000000"
        return code + ("01" + "00000000" + crc32(code) + ascii("MCU-X", 30) + ascii("V1.2", 20) + "0".repeat(40) + ascii("SN01", 30) +
                ascii("240102030405", 12) + le(0x10000) + "01" + ascii(codeName, 2)).padEnd(0x800, '0')
    }

    private fun events(name: String) = host.events.filter { it.first == name }.map { (it.second as ReadableMap).toHashMap() }

    @Test
    fun f1UpdatesDeviceFirmwareFromBinContent() {
        val content = bin("A1")
        firmware.startFirmwareUpdateWithContent(content, 0, true)
        host.idle({ events("SFFirmwareUpdateComplete").isNotEmpty() })
        assertEquals(listOf(mapOf("code" to 1, "msg" to "成功")), events("SFFirmwareUpdateComplete"))
        assertEquals(listOf("sharkHand", "queryFirmware", "startFirmwareDownload", "distributeFirmware", "checkFirmware"),
            events("SFFirmwareUpdate").map { assertEquals(0, it["code"]); it["mark"] })
        val info = events("SFFirmwareBinInfo").single()
        // The CRC covers content.take(2048) hex digits, which is the 1024 code bytes, and the
        // 12-character time field comes out as a formatted date.
        assertEquals(listOf("2048", "V1.2", "SN01", "MCU-X", "2024-01-02 03:04:05", crc32(content.take(2048))),
            listOf("size", "firmwareVersion", "productId", "cpuModel", "creationTime", "firewareCRC32Hex").map { info[it] })
        // After success the device keeps the new CRC32 and version.
        assertEquals(crc32(content.take(2048)) to "V1.2", host.device.firmwareCRC32 to host.device.firmwareVersion)
    }

    @Test
    fun f1StopsWhenMcuCodeNameDiffers() {
        // B2 differs from the device's A1, so queryFirmware stops with code 23; the extra 100 ms
        // shows no later stage or completion follows and the stored CRC stays at zeros.
        firmware.startFirmwareUpdateWithContent(bin("B2"), 0, true)
        host.idle({ events("SFFirmwareUpdate").size == 2 })
        host.idle(millis = 100)
        assertEquals(listOf("sharkHand" to 0, "queryFirmware" to 23), events("SFFirmwareUpdate").map { it["mark"] to it["code"] })
        assertEquals(0, events("SFFirmwareUpdateComplete").size)
        assertEquals("00000000", host.device.firmwareCRC32)
        host.events.clear()
        // Empty content fails already at sharkHand with code 22.
        firmware.startFirmwareUpdateWithContent("", 0, true)
        host.idle(millis = 100)
        assertEquals(listOf("sharkHand" to 22), events("SFFirmwareUpdate").map { it["mark"] to it["code"] })
    }

    @Test
    fun f1ReportsVersionQueryThatCannotBeSent() {
        // Every emitted event now also disconnects, so the handshake succeeds but the version
        // query cannot be sent and reports code 13.
        host.context.onJSEvent = { name, data -> host.events.add(name to data); host.bluetooth.cancelAllBleConnect() }
        firmware.startFirmwareUpdateWithContent(bin("A1"), 0, true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertEquals(listOf("sharkHand" to 0, "queryFirmware" to 13), events("SFFirmwareUpdate").map { it["mark"] to it["code"] })
    }
}
