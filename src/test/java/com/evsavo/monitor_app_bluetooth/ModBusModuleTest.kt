package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.ReadableArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModBusModuleTest {
    private val host = TestHost().apply { connect() }

    @Test
    fun m3ParallelControlWrittenIsReadBack() {
        assertEquals(listOf(0, "成功"), host.call { host.modbus.setParallelControl(1, 0, 5, it) }.take(2))
        val answer = host.call { host.modbus.getParallelControl(it) }
        assertEquals(mapOf("parallel" to 1, "slave" to 0, "address" to 5), (answer[2] as com.facebook.react.bridge.ReadableMap).toHashMap())
    }

    @Test
    fun m4GridProtectionWrittenIsReadBack() {
        val read = host.call { host.modbus.getVoltageProtectConfig(it) }[2] as ReadableArray
        val list = read.toArrayList()
        @Suppress("UNCHECKED_CAST")
        (list[0] as MutableMap<String, Any?>)["value"] = 253.5
        val written = host.call { host.modbus.setVoltageProtectConfig(com.facebook.react.bridge.Arguments.makeNativeArray<Any>(list.map { it!! }), it) }
        val again = host.call { host.modbus.getVoltageProtectConfig(it) }[2] as ReadableArray
        assertEquals(253.5, again.getMap(0).getDouble("value"), 0.0)
    }
}
