package com.evsavo.monitor_app_bluetooth

import android.os.Looper
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.CRCUtils
import com.evsavo.monitor_app_bluetooth.utils.ModBusProtocol
import com.evsavo.monitor_app_bluetooth.utils.parseFirmwareUpdateResponse
import com.evsavo.monitor_app_bluetooth.utils.parseResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProtocolTest {
    /**
     * Appends the Modbus CRC as hex, so crc("019002") is a complete exception reply.
     */
    private fun crc(frame: String) = frame + CRCUtils.calculateCRC(frame)

    private fun fw(function: String, data: String): CharArray {
        // The body is function, then the data byte count as a two-byte little-endian length, then
        // the data; for example, data "05" gives "1180" + "0100" + "05".
        val body = function + "%02X00".format(data.length / 2) + data
        // The CRC sits between the 4745 header and the body and covers only the body, which is the
        // layout Inverter.reply produces.
        return ("4745" + CRCUtils.calculateCRC(body) + body).toCharArray()
    }

    @Test
    fun framesEndWithModbusCrc() {
        val p = ModBusProtocol()
        assertEquals("010300000001840A", p.getCode("0000", 1))
        assertEquals("010310000002C0CB", p.getCode("1000", 2))
        assertEquals("0110100000020400010002EE6E", p.getCode("1000", 2, "00010002"))
        assertEquals("0110100000010200017651", p.getCode("1000", 1, true))
        assertEquals("011010000001020000B791", p.getCode("1000", 1, false))
    }

    @Test
    fun parseResponseOnWholeSplitLongAndErrorReplies() {
        val whole = crc("0103040001000A").lowercase()
        parseResponse(whole.toCharArray()).run { assertEquals(0, code); assertEquals(listOf("0001", "000a"), data!!.toList()) }
        // The first 12 of 18 hex chars is an incomplete reply, so the parser asks for more input
        // with MERGE_CODE instead of reporting an error.
        assertEquals(BluetoothSource.MERGE_CODE, parseResponse(whole.take(12).toCharArray()).code)
        assertEquals(0x10, parseResponse((whole + "00").toCharArray()).code)
        // A write echo carries no register values, so data is null.
        parseResponse(crc("011010000002").toCharArray()).run { assertEquals(0, code); assertNull(data) }
        // Function 0x90 is 0x10 with the exception bit set, and the byte after it (02) becomes the
        // code.
        parseResponse(crc("019002").toCharArray()).run { assertEquals(2, code); assertEquals("非法数据地址", message) }
    }

    @Test
    fun parseFirmwareUpdateResponseCodes() {
        val codes = listOf("0080" to "01000401", "0080" to "01000301", "0080" to "01000101", "1180" to "00", "1180" to "05",
            "1180" to "0A", "1280" to "00", "1280" to "01", "1280" to "02", "1380" to "00", "1380" to "01", "1380" to "02")
            .map { parseFirmwareUpdateResponse(fw(it.first, it.second)).run { "$code $message" } }
        assertEquals(listOf("0 1024", "0 512", "0 256", "0 ", "28 文件大小错误", "29 设备类型错误", "0 ", "33 偏移地址错误",
            "34 数据长度错误", "0 ", "37 文件校验错误", "36 文件标识错误"), codes)
        parseFirmwareUpdateResponse(fw("1180", "01AABBCCDD")).run { assertEquals("1 AABBCCDD", "$code $message") }
        parseFirmwareUpdateResponse(fw("1080", "00AABBCCDD")).run { assertEquals("00AABBCCDD", data!![0]) }
        parseFirmwareUpdateResponse(fw("1080", "0".repeat(32))).run { assertEquals("0 ", "$code $message") }
        // Overwriting the first CRC chars makes the checksum mismatch.
        assertEquals(20, parseFirmwareUpdateResponse(fw("1180", "00").also { it[4] = 'F'; it[5] = 'F' }).code)
        // This header-only frame is shorter than any full frame.
        assertEquals(21, parseFirmwareUpdateResponse("47450000".toCharArray()).code)
    }

    @Test
    fun callWhileReplyPendingGets15AndSilenceGets13() {
        val host = TestHost().apply { connect() }
        host.device.registers[0x800A] = 1
        val codes = mutableListOf<Int>()
        // The first write is still waiting for its reply when the second is made, so only the
        // second callback has run at this point.
        repeat(2) { BluetoothSource.instance.write(ModBusProtocol().getCode("800A", 1)) { codes.add(it.code) } }
        assertEquals(listOf(15), codes)
        host.idle({ codes.size == 2 })
        assertEquals(listOf(15, 0), codes)
        // the timed-out caller retries from its callback
        BluetoothSource.instance.write(crc("020300000001")) {
            codes.add(it.code)
            BluetoothSource.instance.write(ModBusProtocol().getCode("800A", 1)) { codes.add(it.code) }
        }
        // At 4900 ms the request has not yet timed out; the extra 200 ms below passes the
        // five-second mark, and code 13 arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900))
        assertEquals(2, codes.size)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        host.idle({ codes.size == 4 })
        assertEquals(listOf(13, 0), codes.drop(2))
    }
}
