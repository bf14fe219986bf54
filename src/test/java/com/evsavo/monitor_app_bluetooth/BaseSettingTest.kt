/*
 * Checks that BaseSetting turns register block 1180 into key entries, with mask flags, signed or
 * unsigned pairs and accuracy, and composes the same entries back into register hex.
 */
package com.evsavo.monitor_app_bluetooth

import com.evsavo.monitor_app_bluetooth.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.bean.ResultBean
import com.facebook.react.bridge.Arguments
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BaseSettingTest {
    @Test
    fun remoteControlBlockParsesMaskSignPairsAndAccuracyAndComposesBack() {
        // Block 1180: mask, then e.g. Passive_Grid_Power I32 at 7-8, Passive_Export_Limit_Power U32 at 15-16.
        val registers = IntArray(42).apply {
            this[0] = 0x0010; this[1] = 0x0001
            this[7] = 0xFFFF; this[8] = 0xEC78; this[15] = 1; this[21] = 125; this[23] = 0xFFF6
        }
        // Each register becomes four upper-case hex digits, the form ResultBean.data carries.
        val data = registers.map { "%04X".format(it) }.toTypedArray<String?>()
        val parsed = BaseSetting().getRemoteContolPartTwo(RuntimeEnvironment.getApplication(), ResultBean().also { it.data = data })
            .toArrayList().map { it as Map<*, *> }
        val byKey = parsed.associateBy { it["key"] }
        assertEquals(listOf(1, 0, 1), listOf("Passive_Control_Enable", "Passive_Timeout", "Passive_Export_Limit_Power").map { byKey[it]!!["enable"] })
        // Worked values: FFFF EC78 at 7-8 as signed 32-bit is -5000; 0001 0000 at 15-16 as
        // unsigned is 65536; 125 at accuracy 0.1 is 12.5 and 0xFFF6 (-10) is -1.0.
        assertEquals(listOf(-5000.0, 65536.0, 12.5, -1.0), listOf("Passive_Grid_Power", "Passive_Export_Limit_Power",
            "Passive_Charge_Current_Limit", "Passive_Active_Power_Ratio").map { byKey[it]!!["value"] })
        // Composing the parsed entries gives every register after the first four, right-padded
        // with zeros to 256 hex digits, so 64 registers.
        assertEquals(data.drop(4).joinToString("").padEnd(256, '0'), BaseSetting().setRemoteControlPartTwo(Arguments.makeNativeArray(parsed)))
    }
}
