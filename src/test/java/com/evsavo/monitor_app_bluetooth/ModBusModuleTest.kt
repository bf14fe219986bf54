/*
 * Tests the ModBus module against the register map of a connected TestHost device. Each test
 * either writes through a setter and reads back through the matching getter, or seeds registers
 * with put and checks the decoded value. Callbacks answer a code, a message and a payload; ok
 * asserts the success pair, and the other helpers unwrap the payload as a map, a list or key/value
 * entries. Numeric entry values come back as Double and some decoded fields as String, while block
 * setters take the whole entry list as JavaScript would send it.
 */
package com.evsavo.monitor_app_bluetooth

import android.util.Base64
import com.evsavo.monitor_app_bluetooth.action.BaseSetting
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ModBusModuleTest {
    private val host = TestHost().apply { connect() }
    private val m = host.modbus

    /**
     * A success answer starts with code 0 and the success text; any other answer fails the test
     * here.
     */
    private fun ok(f: (Callback) -> Unit) = host.call(f).also { assertEquals(listOf(0, "成功"), it.take(2)) }
    private fun map(f: (Callback) -> Unit) = (ok(f)[2] as ReadableMap).toHashMap()
    private fun list(f: (Callback) -> Unit) = (ok(f)[2] as ReadableArray).toArrayList()
    @Suppress("UNCHECKED_CAST")
    private fun entries(f: (Callback) -> Unit) = list(f) as List<Map<String, Any?>>
    /**
     * Takes the first entry with that key and throws if the block has none.
     */
    private fun value(f: (Callback) -> Unit, key: String) = entries(f).first { it["key"] == key }["value"]
    /**
     * Writes consecutive registers starting at at, one register per value.
     */
    private fun put(at: Int, vararg v: Int) = v.forEachIndexed { i, x -> host.device.registers[at + i] = x }
    /**
     * Registers never written read as 0.
     */
    private fun regs(at: Int, n: Int) = (at until at + n).map { host.device.registers[it] ?: 0 }
    private fun array(list: List<Any?>) = Arguments.makeNativeArray(list)

    /** Reads a block, sets key to v as JavaScript would, writes the block and reads key again. */
    private fun roundTrip(get: (Callback) -> Unit, set: (ReadableArray, Callback) -> Unit, key: String, v: Any): Any? {
        // The whole block goes back with only the named entry changed, so the setter sees every
        // other entry as it was read.
        ok { set(array(entries(get).map { if (it["key"] == key) it + ("value" to v) else it }), it) }
        return value(get, key)
    }

    @Test
    fun m1FirstPowerOnFlagWrittenIsReadBack() {
        for (flag in listOf(true, false)) {
            ok { m.setupFistPowerOnWithChange(flag, it) }
            // true reads back as 1 and false as 0 under FirstTimeSetup_Flag.
            assertEquals(mapOf("key" to "FirstTimeSetup_Flag", "value" to if (flag) 1 else 0), map { m.checkIsFirstPowerOn(it) })
        }
    }

    @Test
    fun m2SystemTimeWrittenIsReadBack() {
        ok { m.setupSystemTimeWithYear(2024, 5, 6, 7, 8, 9, it) }
        assertEquals(mapOf("year" to 2024, "month" to 5, "day" to 6, "hour" to 7, "minute" to 8, "second" to 9), map { m.getCurrentSystemTime(it) })
        // Writing the time also leaves 1 in register 0x100A.
        assertEquals(1, host.device.registers[0x100A])
        ok { m.autoSetupSystemTime(it) }
        // Only the year is checked, so the assertion does not depend on the exact second of the
        // call.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), map { m.getCurrentSystemTime(it) }["year"])
    }

    @Test
    fun m3ParallelControlWrittenIsReadBack() {
        ok { m.setParallelControl(1, 0, 5, it) }
        assertEquals(mapOf("parallel" to 1, "slave" to 0, "address" to 5), map { m.getParallelControl(it) })
        ok { m.setParallelMasterSlave(2, it) }
        ok { m.setParallelAddress(9, it) }
        // Master/slave and address land in 0x1036 and 0x1037, next to the parallel flag in 0x1035.
        assertEquals(listOf(1, 2, 9), regs(0x1035, 3))
    }

    @Test
    fun m4GridProtectionWrittenIsReadBack() {
        // 253.5 is held as 2535, the value m5 seeds at 0x0840.
        assertEquals(253.5, roundTrip(m::getVoltageProtectConfig, m::setVoltageProtectConfig, "Grid_Voltage_High_1", 253.5))
        for ((get, set) in listOf<Pair<(Callback) -> Unit, (ReadableArray, Callback) -> Unit>>(
            m::getPowerOnConfig to m::setPowerOnConfig, m::getFrequencyProtectConfig to m::setFrequencyProtectConfig,
            m::getOvervoltageAndUnderload to m::setOvervoltageAndUnderload, m::getOverFrequencyReduction to m::setOverFrequencyReduction,
            m::getLVRTConfig to m::setLVRTConfig, m::getReactivePowerConfig to m::setReactivePowerConfig,
            m::getDCIProtectConfig to m::setDCIProtectConfig)) {
            // For each other protection block the last entry is set to 12.0 and must read back
            // unchanged.
            assertEquals(12.0, roundTrip(get, set, entries(get).last()["key"] as String, 12.0))
        }
        ok { m.setIsLandIsOK(true, true, false, true, false, 500, 30, 300, it) }
        // The five flags come back as the two values 3.0 and 2.0, and the three numbers as given.
        assertEquals(listOf(3.0, 2.0, 500.0, 30.0, 300.0), entries { m.getIsLandAndGFCIWithISOConfig(it) }.map { it["value"] })
    }

    @Test
    fun m5SafetyRuleFromFileToDeviceAndBack() {
        val dir = File(host.app.getExternalFilesDir(null), "saftyRule")
        // Writes the text to saftyRule/rule.txt under the external files dir.
        m.writeSaftyRuleFile("rule text")
        assertEquals("rule text", File(dir, "rule.txt").readText())
        put(0x0840, 2535)
        val device = File(dir, "device.txt").apply { delete() }
        // The device rules reach device.txt asynchronously, so the file is deleted first and the
        // test idles until it reappears.
        m.readDeviceSafteRules()
        host.idle({ device.exists() })
        val rule = map { m.getSafetyAllData(device.readText(), it) }
        // The parsed rule has exactly the blocks BaseSetting.safetyBlocks names.
        assertEquals(BaseSetting.safetyBlocks.keys, rule.keys)
        @Suppress("UNCHECKED_CAST")
        assertEquals(253.5, ((rule["voltageProtect"] as List<Map<String, Any?>>)[0])["value"])
        put(0x0840, 0)
        // With 0x0840 zeroed first, writing the parsed rule restores 2535, showing file, parse and
        // write agree.
        ok { m.setSafetyAllData(Arguments.makeNativeMap(rule), it) }
        assertEquals(2535, host.device.registers[0x0840])
        ok { m.setSafetyVersionCountry(2, 1, 3, it) }
        assertEquals(mapOf("country" to 2, "region" to 1, "version" to 3), map { m.getSafetyCountryAndVersion(it) })
    }

    @Test
    fun m6BasicSettingsWrittenAreReadBack() {
        assertEquals(200.0, roundTrip(m::getBasicTwoConfig, m::setBasicTwoConfig, "Battery_Capacity", 200.0))
        ok { m.setBatteryCommuicationProtocal(1, it) }
        ok { m.setBatteryTypeConfigWithType(2, 8, it) }
        ok { m.setBatterySerinNum(4, it) }
        val two = entries { m.getBasicTwoConfig(it) }.associate { it["key"] to it["value"] }
        // Serial count 4, protocol 1 and type 8 show up in the second basic block, each as a
        // Double.
        assertEquals(listOf(4.0, 1.0, 8.0), listOf("Battery_Config_ID", "Battery_Protocol", "Battery_Type").map { two[it] })
        ok { m.setupInverterLanguage(3, it) }
        ok { m.setupCurrentPVInputMode(2, it) }
        ok { m.setupRS485ConfigWithAddress(5, 9600, 1, 2, it) }
        val one = entries { m.getBasicOneConfig(it) }.associate { it["key"] to it["value"] }
        assertEquals(listOf(3.0, 2.0, 5.0, 9600.0, 1.0, 2.0, 1.0), listOf("Language", "PV_Input_Mode", "RS485_Address", "RS485_Baud_Rate",
            "RS485_Stop_Bit", "RS485_Parity_Bit", "RS485_Modbus_Enable").map { one[it] })
        ok { m.setPCCSampleModelWithPcc(2, it) }
        assertEquals(2, map { m.getPCCSampleModel(it) }["value"])
        for (status in listOf(true, false)) {
            ok { m.setLogicalInterfaceStatus(status, it) }
            assertEquals(if (status) 1 else 0, map { m.getLogicalInterfaceStatus(it) }["value"])
        }
        // Sixteen channel values 0, 1, 2, 0, … are written and read back as the same Int list.
        ok { m.setupChanelWithChanelData(array((0..15).map { it % 3 }), it) }
        assertEquals((0..15).map { it % 3 }, list { m.getAllChannel(it) })
    }

    @Test
    fun m7AddressMaskFlagsFollowMaskBits() {
        // Mask words at 0x1080-0x1083: 5 sets bits 0 and 2 of the first word, 0x8000 sets bit 15
        // of the fourth.
        put(0x1080, 5, 0, 0, 0x8000)
        val flags = list { m.getAddressMaskWithType(3, it) }
        // Type 3 gives one flag per bit over four words, 64 in all: flags 0-2 read 1, 0, 1 and the
        // last two read 0, 1. Type 1 gives 80.
        assertEquals(64, flags.size)
        assertEquals(listOf(1, 0, 1, 0, 1), flags.take(3) + flags.takeLast(2))
        assertEquals(80, list { m.getAddressMaskWithType(1, it) }.size)
        // The mask words go back to all ones.
        put(0x1080, 0xFFFF, 0xFFFF, 0xFFFF, 0xFFFF)
    }

    @Test
    fun m8RemoteControlAndPowerModes() {
        ok { m.setRemoteOnOffControl(true, it) }
        ok { m.setEnergyStorageModeControl(3, it) }
        val one = entries { m.getRemoteContolPartOne(it) }.associate { it["key"] to it["value"] }
        assertEquals(listOf(1.0, 3.0), listOf(one["Remote_On_Off_Control"], one["Energy_Storage_Mode_Control"]))
        assertEquals(50.5, roundTrip(m::getPowerControl, m::setPowerControl, "Active_Power_Limit", 50.5))
        assertEquals(-5000.0, roundTrip(m::getRemoteContolPartTwo, m::setRemoteControlPartTwo, "Passive_Grid_Power", -5000.0))
        // Picks Passive_Grid_Power and the two Passive_Battery_M.._Power entries.
        val passive = { entries { m.getRemoteContolPartTwo(it) }.filter { it["key"].toString().matches(Regex("Passive_(Grid|Battery_M..)_Power")) }.map { it["value"] } }
        ok { m.setPassiveChargingMode(-4096, it) }
        // Charging with -4096 leaves both battery powers at 4096; discharging with 4096 gives
        // -4096 and standby gives 0, while the grid value stays -5000.
        assertEquals(listOf(-5000.0, 4096.0, 4096.0), passive())
        ok { m.setPassiveDischargeMode(4096, it) }
        assertEquals(listOf(-5000.0, -4096.0, -4096.0), passive())
        ok { m.setPassiveStandbyMode(it) }
        assertEquals(listOf(-5000.0, 0.0, 0.0), passive())
        ok { m.setPassiveAutoModeWithDirect(0, 100, 0, 10, 20, it) }
        // Auto mode with 0, 100, 0, 10, 20 reads as -100 for the grid and -10, -20 for the
        // batteries.
        assertEquals(listOf(-100.0, -10.0, -20.0), passive())
        ok { m.setEPSModel(1, 30, it) }
        ok { m.setBackflowPreventionControl(true, 2550, it) }
        // The 2550 given to the backflow setter is stored as 25.
        assertEquals(listOf(1, 25, 1, 30), regs(0x1023, 2) + regs(0x1029, 2))
    }

    @Test
    fun m9BatteryActivationRegisters() {
        put(0x102B, 0, 0)
        ok { m.setBatteryActivationState(true, it) }
        // Each call sets only its own register of the pair 0x102B and 0x102C, leaving the other
        // one as it was.
        assertEquals(listOf(1, 0), regs(0x102B, 2))
        ok { m.setForcedBatteryActivation(it) }
        assertEquals(listOf(1, 1), regs(0x102B, 2))
        put(0x102C, 0)
        ok { m.setBatteryActivationStateTwoRegister(false, it) }
        assertEquals(listOf(0, 1), regs(0x102B, 2))
    }

    @Test
    fun m10RealtimeReadingsFromRegisters() {
        // Worked values: 3805 reads as 380.5, 0xFFF6 (-10) as -1.0, 498 as 49.8, and the pair 1, 0
        // at 0x684 as 65536 scaled by 0.1 to 6553.6.
        put(0x584, 3805); put(0x5C4, 4200); put(0x604, 512, 0xFFF6); put(0x644, 498); put(0x484, 2301)
        // 0x4142 holds the two characters A and B.
        put(0x504, 2299); put(0x404, 3); put(0x444, 1, 0x4142); put(0x684, 1, 0)
        assertEquals(380.5, value(m::getPVInput, "PV1_Voltage"))
        assertEquals(4200.0, value(m::getPVTotalPower, "PV_Total_Power"))
        assertEquals(-1.0, value(m::getBatteryOne, "Battery1_Current"))
        assertEquals(49.8, value(m::getBatteryTwo, "Battery3_Voltage"))
        assertEquals(230.1, value(m::getGridConnectedOutput, "Grid_Voltage_L1"))
        assertEquals(229.9, value(m::getOffGridOutput, "EPS_Voltage_L1"))
        assertEquals(3.0, value(m::getSystemInfoOneFilter, "System_State"))
        assertEquals("AB", value(m::getSystemInfoTwoFilter, "Serial_Number_1"))
        assertEquals(6553.6, value(m::getElectricQuantity, "Today_PV_Energy"))
    }

    @Test
    fun m11EquipmentModelFromAssetOrSavedList() {
        put(0x444, 2)
        // Model 2 maps to the asset entry Hybrid_5K_1P until a saved list with deviceId 2 replaces
        // it; id 9 has no entry, so the payload is null.
        assertEquals("Hybrid_5K_1P", map { m.getEquipmentModel(it) }["key"])
        ok { m.saveLatestDeviceModel("""[{"deviceId":"2","desc":"d","key":"Saved","value":""}]""", it) }
        assertEquals("Saved", map { m.getEquipmentModel(it) }["key"])
        put(0x444, 9)
        assertNull(ok { m.getEquipmentModel(it) }[2])
    }

    @Test
    fun m12RealtimeFaultsAndEventHistory() {
        put(0x404, *IntArray(58))
        put(0x405, 1)
        // With the 58 fault words cleared, 1 in the second word (0x405) reports code 16.
        assertEquals(listOf(16), list { m.getRealtimeList(it) }.map { (it as Map<*, *>)["code"] })
        put(0x14A8, 17, 0x1803, 0x0409, 0x1E05, 0)
        // The record at 0x14A8 holds code 17, then byte pairs year 0x18, month 3, day 4, hour 9,
        // minute 0x1E and second 5, which give 2024-03-04 09:30:05.
        assertEquals(listOf(mapOf("code" to 17, "desc" to "PV1 overvoltage", "time" to "2024-03-04 09:30:05")), list { m.getHistroyTimeWithPage(2, it) })
    }

    @Test
    fun m13TimedChargingAndTimeOfUse() {
        ok { m.setTimeInflationWithNo(2, it) }
        assertEquals(60.0, roundTrip(m::getTimeingInflation, m::setTimeingInflation, "Charge_Power", 60.0))
        // The number chosen with setTimeInflationWithNo is echoed as Timing_ID, and TOU_ID follows
        // the same pattern.
        assertEquals(2.0, value(m::getTimeingInflation, "Timing_ID"))
        ok { m.setTimingSharingElectricityNo(3, it) }
        assertEquals(0.125, roundTrip(m::getTimingSharingElectricity, m::setTimingSharingElectricity, "TOU_Price", 0.125))
        assertEquals(3.0, value(m::getTimingSharingElectricity, "TOU_ID"))
    }

    @Test
    fun m14ArcDetection() {
        assertEquals(2.5, roundTrip(m::getBasicThreeConfig, m::setBasicThreeConfig, "Arc_Threshold_Current", 2.5))
        put(0x1084, 0); put(0x108D, 0, 0, 0)
        ok { m.setArcDetection(true, it) }
        ok { m.setChannelSelfInspection(it) }
        ok { m.setRemoveAlarm(it) }
        val keys = listOf("Arcing_Alarm_Enable", "Arc_Self_Check_Command", "Arcing_Alarm_Clear", "Arc_Alarm_Count")
        val three = { entries { m.getBasicThreeConfig(it) }.associate { it["key"] to it["value"] }.let { v -> keys.map { v[it] } } }
        // After the three commands, alarm enable and self-check read 1, the clear entry reads 4660
        // and the alarm count 1.
        assertEquals(listOf(1.0, 1.0, 4660.0, 1.0), three())
        ok { m.setArcAlarmNum(7, it) }
        assertEquals(7.0, three()[3])
        put(0x784, 3); put(0x7C0, 9)
        assertEquals(3.0, value(m::getPullArcInfo, "Arc_Status"))
        assertEquals(9.0, value(m::getAddressArcInfo, "Arc_Intensity_Channel1"))
    }

    @Test
    fun m15Pid() {
        assertEquals(650.5, roundTrip(m::getPidInfo, m::setPidInfo, "PID_Voltage", 650.5))
        put(0x10B0, 0)
        ok { m.setPidSwitch(true, it) }
        assertEquals(1.0, value(m::getPidInfo, "PID_Auto_Running_Enable"))
    }

    @Test
    fun m16IVScan() {
        put(0x1025, 0, 0, 0, 0)
        ok { m.setIVScanSwitch(true, 15, it) }
        ok { m.setIVScanActive(it) }
        ok { m.setIVScanActiveAndChannel(3, it) }
        // 0x1025-0x1028 hold switch 1, 15, active 1 and channel 3.
        assertEquals(listOf(1, 15, 1, 3), regs(0x1025, 4))
        put(0x1380, 3805, 912)
        val points = list { m.getIVScanInfoWithPage(2, it) }
        assertEquals(30, points.size)
        // Page 2 returns 30 points starting at index 30; the first is read from 0x1380-0x1381,
        // with 3805 as 380.5 V and 912 as 9.12 A.
        assertEquals(mapOf("index" to 30, "voltage" to 380.5, "current" to 9.12), points[0])
    }

    @Test
    fun m17PcuBduAndBmsInformation() {
        put(0x6000, 2); put(0x6084, 0x5631); put(0x9005, 532)
        assertEquals("2", value(m::getPCUPartOne, "PCU_State"))
        assertEquals("V1", value(m::getBDUPartOne, "BDU_Software_Version_1"))
        assertEquals("53.2", value(m::getBMSPartOne, "BMS_Battery_Voltage"))
        // BMS part one has 16 entries, the new layout 24.
        assertEquals(listOf(16, 24), listOf(entries(m::getBMSPartOne).size, entries(m::getNewBMSPartOne).size))
        ok { m.setPCUQueryControlWord(7, it) }
        ok { m.setBDUQueryControlWord(8, it) }
        ok { m.setBMSQueryControlWord(5, it) }
        // The BMS query word 5 is stored in the high byte as 0x500.
        assertEquals(listOf(7, 8, 0x500), listOf(0x6044, 0x60C4, 0x9020).map { host.device.registers[it] })
    }

    @Test
    fun m18CoreFunctionsAndProtocol() {
        // setCoreConfig(true, false, true) packs its flags into Clear_Control 5 (binary 101), and
        // setClearBattery(false, true, true) gives 6 (110), so the first flag is the lowest bit.
        assertEquals(3.0, roundTrip(m::getCoreFunction, { a, c -> m.setCoreConfig(a, true, false, true, c) }, "Work_Mode", 3.0))
        assertEquals(5.0, value(m::getCoreFunction, "Clear_Control"))
        ok { m.setClearBattery(false, true, true, it) }
        assertEquals(6.0, value(m::getCoreFunction, "Clear_Control"))
        // The mask is enabled before writing, so the protocol entry reports enable 1.
        put(0x2000, 0xFFFF)
        ok { m.setProtocol(2, it) }
        assertEquals(mapOf("key" to "Commu_protocol_type", "enable" to 1, "value" to 2), map { m.getProtocolSettings(it) })
    }

    @Test
    fun m19OffGrid() {
        assertEquals(50.5, roundTrip(m::getOffGridModel, m::setOffGridModel, "Off_Grid_Frequency", 50.5))
        put(0x1038, 0)
        ok { m.setOffBalanceSupport(true, it) }
        assertEquals(1, host.device.registers[0x1038])
    }

    @Test
    fun m20EnergyTotalsHistoryAndRatios() {
        ok { m.setAllGeneratingCapacity(70000, it) }
        assertEquals(70000.0, ok { m.getAllGeneratingCapacity(it) }[2])
        ok { m.setElectricityBackYear(2024, 3, 4, 1, 2, it) }
        // Year, month and day take one register each, while hour 1 and minute 2 share 0x1033 as
        // 0x0102.
        assertEquals(listOf(2024, 3, 4, 0x0102), regs(0x1030, 4))
        put(0x1610, 1, 0, 0, 25)
        val history = list { m.getHistoryElectricity(it) }
        // 31 entries; the pair 1, 0 reads as 65536 × 0.1 = 6553.6 and the pair 0, 25 as 2.5.
        assertEquals(listOf(31, 6553.6, 2.5), listOf(history.size) + history.take(2))
        ok { m.setPowerRatio(1.5, 0.3, 1.0, 0.25, 2.0, it) }
        // Ratios are stored multiplied by 1000.
        assertEquals(listOf(1500, 300, 1000, 250, 2000), regs(0x1039, 5))
    }

    @Test
    fun m21CtAndHardwareBackflow() {
        put(0x1040, 0xFFFF, 0xFFFF, 0xFFFF, 0xFFFF)
        ok { m.setCTVariable(150, it) }
        assertEquals(mapOf("key" to "CT_rate", "enable" to 1, "value" to 150), map { m.getCTVariable(it) })
        ok { m.setHardRefluxConfig(true, it) }
        assertEquals(mapOf("key" to "Hard_Reflux_Config", "enable" to 1, "value" to 1), map { m.getHardRefluxConfig(it) })
        put(0x102D, 0)
        ok { m.setCTCorrect(it) }
        assertEquals(1, host.device.registers[0x102D])
    }

    @Test
    fun m22ItalianSelfTest() {
        put(0x102E, 0)
        ok { m.setItalyAutoTest(1, it) }
        assertEquals(1, host.device.registers[0x102E])
        put(0x1300, 2); put(0x1304, 2645)
        val test = entries { m.getItalyTestData(it) }.associate { it["key"] to it["value"] }
        // Italy test entries come back as String: status "2", and 2645 as "264.5".
        assertEquals(listOf("2", "264.5"), listOf(test["Italy_Test_Status"], test["Italy_OV1_Limit"]))
    }

    @Test
    fun m23InternalAndPlcInformation() {
        put(0x6C0, 4); put(0x2106, 0xFFB0)
        assertEquals("4", value(m::getInternalInfo, "DSP_Master_State"))
        // 0xFFB0 reads as -80; setPLCTxAnalogPower(3, 10) reads back as 3 × 256 + 10 = 778.
        assertEquals("-80", value(m::getPLCInfo, "PLC_Signal_Strength"))
        ok { m.setPLCTxAnalogPower(3, 10, it) }
        assertEquals("778", value(m::getPLCInfo, "PLC_Tx_Power"))
    }

    @Test
    fun m24RemoteDebuggingAndFaultRecording() {
        // 305419896 is split into the high word 0x1234 and the low word 0x5678.
        assertEquals(305419896.0, roundTrip(m::getRemoteDebuggerControlsWord, m::setRemoteDebuggerControlsWord, "RemoteDebug_Address2", 305419896.0))
        assertEquals(listOf(0x1234, 0x5678), regs(0xA04A, 2))
        put(0xA060, 0, 0, 0, 0)
        ok { m.setFaultRecordWithType(1, 2, 3, it) }
        ok { m.setRemoteControlManualTrigger(it) }
        ok { m.setRemoteControlTriggerOperation(true, it) }
        // Types 1 and 2 share the first register as 0x0102; the manual trigger and the trigger
        // operation each set 1 in the last two.
        assertEquals(listOf(0x0102, 120, 1, 1), regs(0xA060, 4))
        put(0xA084, 0xFFFE)
        // 0xFFFE reads as signed -2.
        assertEquals(-2.0, value(m::getFaultRecordData, "RemoteDebug_Result1"))
    }

    @Test
    fun m25ConfluenceInformation() {
        put(0x705, 1, 0x86A0); put(0x740, 1234)
        // 1 and 0x86A0 form 0x186A0, which is 100000 as String; 1234 at 0x740 reads as "12.34".
        assertEquals("100000", value(m::getConfluenceInfo, "Combiner_Total_Power"))
        assertEquals("12.34", value(m::getConfluenceInfoTwo, "String_17_Current"))
    }

    @Test
    fun m26UpdateProgress() {
        put(0x203F, 0x0A03)
        // High byte 10 and low byte 3 read as "10-3".
        assertEquals(mapOf("key" to "Local_Upgrade_Status", "value" to "10-3"), map { m.getUpdateProgress(it) })
    }

    @Test
    fun m27StatusBarHeight() {
        val answer = host.call { m.getStatusBarHeight(it) }
        assertEquals(0, answer[0])
        // Only positivity is checked, because the height depends on the runtime.
        assertTrue(answer[2] as Int > 0)
    }

    @Test
    fun m28Base64TextWrittenAsZipFile() {
        val bytes = byteArrayOf(0x50, 0x4B, 3, 4, -1, 0)
        val path = File(host.app.cacheDir, "zip/a.zip").path
        assertEquals(path, ok { m.base64ToZipWithFileStr(Base64.encodeToString(bytes, Base64.DEFAULT), path, it) }[2])
        // The decoded bytes are written unchanged to the given path, which is also returned as the
        // payload.
        assertEquals(bytes.toList(), File(path).readBytes().toList())
    }

    @Test
    fun deviceErrorReplyReachesCallback() {
        // Marks 0x1034 read-only, so the write is refused with Modbus exception 2 (illegal data
        // address), and its code and text reach the callback; finally restores the usual read-only
        // range.
        host.device.readOnly = 0x1034..0x1034
        try {
            assertEquals(listOf(2, "非法数据地址"), host.call { m.setupInverterLanguage(1, it) })
        } finally {
            host.device.readOnly = 0x0400..0x07FF
        }
    }

    @Test
    fun disabledMaskBitAnswersZeroWithoutReading() {
        // A zero mask word at 0x1042 disables both entries: they report enable 0 and value 0 even
        // though 0x1062-0x1063 hold 150 and 1.
        put(0x1042, 0)
        put(0x1062, 150, 1)
        assertEquals(mapOf("key" to "CT_rate", "enable" to 0, "value" to 0), map { m.getCTVariable(it) })
        assertEquals(mapOf("key" to "Hard_Reflux_Config", "enable" to 0, "value" to 0), map { m.getHardRefluxConfig(it) })
        // The mask word goes back to all ones.
        put(0x1042, 0xFFFF)
    }
}
