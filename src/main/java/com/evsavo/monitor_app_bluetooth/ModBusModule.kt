/*
 * Lets React Native JavaScript read and write inverter registers over Bluetooth, and handle a few
 * local file and storage tasks. Most bridge methods follow one path. They turn the JavaScript
 * arguments into a hex payload, either directly with ParseUtil and zeroPadding or through
 * BaseSetting for multi-field pages. They then pass a RegisterAddress start register, a register
 * count and that payload to ModBusProtocol().getCode, and hand the frame to the shared
 * BluetoothSource.instance with a dedicated callback object that answers JavaScript. Requests
 * without a payload only name an address and count; writes add a hex string or a Boolean. Three
 * getters chain two requests: they read a mask through getMaskWithIndex and read the value
 * register only when that mask entry is enabled. The callbacks invoked directly here pass a status
 * first, where success (0) means the call worked.
 */
package com.evsavo.monitor_app_bluetooth

import android.content.Context
import android.util.Base64

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.evsavo.monitor_app_bluetooth.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.action.SaftyRule
import com.evsavo.monitor_app_bluetooth.enums.SFGetAddressMaskType
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.LocalJsonUtils
import com.evsavo.monitor_app_bluetooth.utils.ModBusProtocol
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil
import com.evsavo.monitor_app_bluetooth.utils.calculateAddress
import com.evsavo.monitor_app_bluetooth.utils.zeroPadding

import java.io.File
import java.util.Calendar
import java.util.Date

import kotlin.math.abs

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Holds no device state apart from reactContext, which is used for resources, the safety-rule
 * files and local JSON storage. Every bridge method builds a fresh ModBusProtocol, and BaseSetting
 * where needed, so calls share nothing but the BluetoothSource singleton. Several callback objects
 * also receive this module as an argument.
 */
class ModBusModule(val reactContext:ReactApplicationContext): ReactContextBaseJavaModule() {
    /**
     * Status code passed as the first callback argument on success; the file download path uses -1
     * for failure.
     */
    val success = 0


    /**
     * Lets the module be built from a plain Context by wrapping it in a new
     * ReactApplicationContext before calling the primary constructor.
     */
    constructor (context: Context) : this(ReactApplicationContext(context))

    /**
     * JavaScript finds the module under this name, so changing it breaks every NativeModules
     * lookup on the JavaScript side.
     */
    override fun getName(): String {
        return "SFRNModbus"
    }

    @ReactMethod
    fun checkIsFirstPowerOn(callback: Callback) {
        // Requests the single first-time-setup flag register; CheckIsFirstPowerOnCallback
        // interprets the reply.
        val firstBoot = ModBusProtocol().getCode(RegisterAddress.firstTimeSetup_Flag, 1);
        BluetoothSource.instance.write(firstBoot, callback=CheckIsFirstPowerOnCallback(callback))
    }
    

    @ReactMethod
    fun setupFistPowerOnWithChange(change:Boolean,callback: Callback) {
        // Uses the Boolean overload of getCode, so the flag register gets a value chosen from
        // change instead of a hex string.
        val firstBootChange = ModBusProtocol().getCode(RegisterAddress.firstTimeSetup_Flag, 1,change);
        BluetoothSource.instance.write(firstBootChange,callback = SetupFistPowerOnWithChangeCallback(callback))
    }
    

    @ReactMethod
    fun writeSaftyRuleFile(text:String) {
        // Takes no callback, so JavaScript gets no result from this write; SaftyRule decides where
        // the text is stored.
        SaftyRule().writeRule(this.reactContext, text)//安规文件写入本地
    }


    @ReactMethod
    fun readDeviceSafteRules() {
        SaftyRule().readDeviceSafteRules(this.reactContext)//设备文件读取本地
    }

    @ReactMethod
    fun getCurrentSystemTime(callback: Callback) {
        // Covers the six time registers (year, month, day, hour, minute, second) in the same order
        // that setupSystemTimeWithYear writes them.
        val code = ModBusProtocol().getCode(RegisterAddress.sysTimeConfig_Year, 6);
        BluetoothSource.instance.write(code, callback=GetCurrentSystemTimeCallback(callback))
    }

    @ReactMethod
    fun setupSystemTimeWithYear(year:Int, month:Int, day:Int, hour:Int, minuter:Int, second:Int,callback: Callback) {
        // The year is stored as an offset from 2000, so 2024 becomes 24, hex "18", padded to
        // "0018"; a year before 2000 gives a negative offset.
        val yearHex = ParseUtil.decimalToHexString(year - 2000).zeroPadding(4)
        val monthHex = ParseUtil.decimalToHexString(month).zeroPadding(4)
        val dayHex = ParseUtil.decimalToHexString(day).zeroPadding(4)
        val hourHex = ParseUtil.decimalToHexString(hour).zeroPadding(4)
        val miniteHex = ParseUtil.decimalToHexString(minuter).zeroPadding(4)
        val secondHex = ParseUtil.decimalToHexString(second).zeroPadding(4)
        // The seventh register always carries the value 1 ("0001") after the six time fields.
        val sysTimeBlock = ParseUtil.decimalToHexString(1).zeroPadding(4)

        // The seven four-digit fields make 28 hex digits, which matches the declared count of 7
        // registers; for example, 9 for the month contributes "0009".
        val code = ModBusProtocol().getCode(RegisterAddress.sysTimeConfig_Year,7,yearHex + monthHex + dayHex + hourHex + miniteHex + secondHex + sysTimeBlock)
        BluetoothSource.instance.write(code, callback=SetupSystemTimeWithYearCallback(callback))
    }
    @ReactMethod
    fun autoSetupSystemTime(callback: Callback) {
        // Reads the phone's clock in its default time zone and forwards the fields to
        // setupSystemTimeWithYear with the same callback.
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        // Calendar.MONTH counts from 0, so the +1 turns January into 1. HOUR_OF_DAY gives 0–23
        // rather than a 12-hour value.
        this.setupSystemTimeWithYear(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH) + 1,calendar.get(Calendar.DAY_OF_MONTH),calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),calendar.get(Calendar.SECOND),callback)
    }
    @ReactMethod
    fun setParallelMasterSlave(choise:Int,callback: Callback) {
        // The choice goes to the device as one register with no range check, so any Int is
        // formatted and sent.
        val parallelHex = ParseUtil.decimalToHexString(choise).zeroPadding(4)
        val code = ModBusProtocol().getCode(RegisterAddress.parallel_Master_Slave,1,parallelHex)
        BluetoothSource.instance.write(code, callback=SetParallelMasterSlaveCallback(callback))
    }
    @ReactMethod
    fun setParallelAddress(address:Int,callback: Callback) {
        val addressHex = ParseUtil.decimalToHexString(address).zeroPadding(4)
        val code = ModBusProtocol().getCode(RegisterAddress.parallel_Address,1,addressHex)
        BluetoothSource.instance.write(code, callback=SetParallelAddressCallback(callback))
    }

    @ReactMethod
    fun getPowerOnConfig(callback: Callback) {
        // Reads 12 registers starting at connectWaitTime. GetPowerOnConfigCallback gets the module
        // as well as the JavaScript callback.
        val code = ModBusProtocol().getCode(RegisterAddress.connectWaitTime,12);
        BluetoothSource.instance.write(code, callback=GetPowerOnConfigCallback(callback,this))
    }

    @ReactMethod
    fun setPowerOnConfig(array: ReadableArray,callback: Callback) {
        // BaseSetting flattens the JavaScript array into a hex payload. The count passed to
        // getCode is fixed at 64 here and in the sibling setters; it is not taken from the payload
        // length.
        val hex = BaseSetting().setPowerOnConfigList(array)
        val code = ModBusProtocol().getCode(RegisterAddress.connectWaitTime, 64, hex);
        BluetoothSource.instance.write(code, callback=SetPowerOnConfigCallback(callback))
    }


    @ReactMethod
    fun getVoltageProtectConfig(callback: Callback) {
        // Requests 18 registers from the voltage configuration block; the paired setter writes
        // through BaseSetting.setVoltageProtectConfigList.
        val code = ModBusProtocol().getCode(RegisterAddress.voltage_Config,18);
        BluetoothSource.instance.write(code, callback=GetVoltageProtectConfigCallback(callback,this))
    }

    @ReactMethod
    fun setVoltageProtectConfig(array: ReadableArray,callback: Callback) {
        val hex = BaseSetting().setVoltageProtectConfigList(array)
        val code = ModBusProtocol().getCode(RegisterAddress.voltage_Config, 64, hex);
        BluetoothSource.instance.write(code, callback=SetVoltageProtectConfigCallback(callback))
    }

    @ReactMethod
    fun getFrequencyProtectConfig(callback: Callback) {
        val code = ModBusProtocol().getCode(RegisterAddress.frequencyConfig,14);
        BluetoothSource.instance.write(code, callback=GetFrequencyProtectConfigCallback(callback,this))
    }

    @ReactMethod
    fun setFrequencyProtectConfig(array: ReadableArray,callback: Callback) {
        val hex = BaseSetting().setFrequencyProtectConfigList(array)
        val code = ModBusProtocol().getCode(RegisterAddress.frequencyConfig, 64, hex);
        BluetoothSource.instance.write(code, callback=SetFrequencyProtectConfigCallback(callback))
    }

    @ReactMethod
    fun getOvervoltageAndUnderload(callback: Callback) {
        // Requests 23 registers starting at remoteConfig for the overvoltage and underload page.
        val code = ModBusProtocol().getCode(RegisterAddress.remoteConfig,23);
        BluetoothSource.instance.write(code, callback=GetOvervoltageAndUnderloadCallback(callback,this))
    }

    @ReactMethod
    fun setOvervoltageAndUnderload(array: ReadableArray,callback: Callback) {
        val hex = BaseSetting().setOvervoltageAndUnderloadList(array)
        val code = ModBusProtocol().getCode(RegisterAddress.remoteConfig, 64, hex);
        BluetoothSource.instance.write(code, callback=SetOvervoltageAndUnderloadCallback(callback))
    }



    @ReactMethod
    fun getOverFrequencyReduction(callback: Callback) {
        // Requests 35 registers from frequencyDerateConfig.
        val code = ModBusProtocol().getCode(RegisterAddress.frequencyDerateConfig,35);
        BluetoothSource.instance.write(code, callback=GetOverFrequencyReductionCallback(callback,this))
    }

    @ReactMethod
    fun setOverFrequencyReduction(array: ReadableArray,callback: Callback) {
        val hex = BaseSetting().setOverFrequencyReductionList(array)
        val code = ModBusProtocol().getCode(RegisterAddress.frequencyDerateConfig, 64, hex);
        BluetoothSource.instance.write(code, callback=SetOverFrequencyReductionCallback(callback))
    }



    @ReactMethod
    fun getLVRTConfig(callback: Callback) {
        // Requests 32 registers from vRTConfig.
        val code = ModBusProtocol().getCode(RegisterAddress.vRTConfig,32);
        BluetoothSource.instance.write(code, callback=GetLVRTConfigCallback(callback,this))
    }


    @ReactMethod
    fun setLVRTConfig(array: ReadableArray,callback: Callback) {
        val hex = BaseSetting().setLVRTConfigList(array)
        val code = ModBusProtocol().getCode(RegisterAddress.vRTConfig, 64, hex);
        BluetoothSource.instance.write(code, callback=SetLVRTConfigCallback(callback))
    }



    @ReactMethod
    fun getReactivePowerConfig(callback: Callback) {
        // Requests 34 registers from reactiveConfig.
        val code = ModBusProtocol().getCode(RegisterAddress.reactiveConfig,34);
        BluetoothSource.instance.write(code, callback = GetReactivePowerConfigCallback(callback,this))
    }


    @ReactMethod
    fun setReactivePowerConfig(array: ReadableArray,callback: Callback) {
        val hex = BaseSetting().setReactivePowerConfigList(array)
        val code = ModBusProtocol().getCode(RegisterAddress.reactiveConfig, 64, hex);
        BluetoothSource.instance.write(code, callback=SetReactivePowerConfigCallback(callback))
    }

    @ReactMethod
    fun getBasicOneConfig(callback: Callback) {
        // Requests 63 registers from the Basic1 mask block; there is no matching setter in this
        // module.
        val code = ModBusProtocol().getCode(RegisterAddress.addressMask_Config_Basic1,63);
        BluetoothSource.instance.write(code, callback = GetBasicOneConfigCallback(callback,this))
    }


    @ReactMethod
    fun getBasicTwoConfig(callback: Callback) {
        val code = ModBusProtocol().getCode(RegisterAddress.addressMask_Config_Basic2,27);
        BluetoothSource.instance.write(code, callback = GetBasicTwoConfigCallback(callback,this))
    }

    @ReactMethod
    fun setBasicTwoConfig(array: ReadableArray,callback: Callback) {
        val hex = BaseSetting().setBasicTwoConfigList(array)
        // Unlike the other page setters, the count comes from the payload at four hex digits per
        // register, so a 40-digit payload declares 10 registers.
        val registerCount = hex.length / 4
        // Writes go to the separate Basic2_Write address, while getBasicTwoConfig reads from
        // addressMask_Config_Basic2.
        val code = ModBusProtocol().getCode(RegisterAddress.addressMask_Config_Basic2_Write, registerCount, hex);
        BluetoothSource.instance.write(code, callback=SetBasicTwoConfigCallback(callback))
    }

    @ReactMethod
    fun setBatteryCommuicationProtocal(choise:Int,callback: Callback) {
        // Only the value 1 becomes true. Every other choise, including 2 or -1, is sent as false.
        val code = ModBusProtocol().getCode(RegisterAddress.batConfig_Potocol,1,choise == 1);
        BluetoothSource.instance.write(code, callback=SetBatteryCommuicationProtocalCallback(callback))
    }


    @ReactMethod
    fun getAllChannel(callback: Callback) {
        val code = ModBusProtocol().getCode(RegisterAddress.inputType_Channel0_Config,16);
        BluetoothSource.instance.write(code, callback = GetAllChannelCallback(callback))
    }


    @ReactMethod
    fun setupChanelWithChanelData(array: ReadableArray,callback: Callback) {
        // Each array element becomes one four-digit register, in array order, starting from
        // channel 0.
        var stringBuffer = StringBuilder()
        val count = array.size()
        for (index in 0 until count) {
            val hex = ParseUtil.decimalToHexString(array.getInt(index)).zeroPadding(4)
            stringBuffer.append(hex)
        }
        // The frame always declares 16 registers, the same count getAllChannel reads, whatever the
        // size of the array.
        val code = ModBusProtocol().getCode(RegisterAddress.inputType_Channel0_Config, 16, stringBuffer.toString());
        BluetoothSource.instance.write(code, callback= SetupChanelWithChanelDataCallback(callback))
    }


    @ReactMethod
    fun getParallelControl(callback: Callback) {
        val code = ModBusProtocol().getCode(RegisterAddress.parallel_Control,3);
        BluetoothSource.instance.write(code, callback=GetParallelControlCallback(callback))
    }


    @ReactMethod
    fun setParallelControl(parallel:Int,slave:Int,addreess:Int,callback: Callback) {
        // Three consecutive registers hold the parallel flag, the slave value and the address,
        // matching the three that getParallelControl reads.
        val parallelHex = ParseUtil.decimalToHexString(parallel).zeroPadding(4)
        val slaveHex = ParseUtil.decimalToHexString(slave).zeroPadding(4)
        val addressHex = ParseUtil.decimalToHexString(addreess).zeroPadding(4)

        val code = ModBusProtocol().getCode(RegisterAddress.parallel_Control,3,parallelHex + slaveHex + addressHex)
        BluetoothSource.instance.write(code, callback=SetParallelControlCallback(callback))
    }

    @ReactMethod
    fun getLogicalInterfaceStatus(callback: Callback) {
        val code = ModBusProtocol().getCode(RegisterAddress.logicInterface_Control,1);
        BluetoothSource.instance.write(code, callback=GetLogicalInterfaceStatusCallback(callback))
    }

    @ReactMethod
    fun setLogicalInterfaceStatus(status:Boolean,callback: Callback) {
        val code = ModBusProtocol().getCode(RegisterAddress.logicInterface_Control,1,status);
        BluetoothSource.instance.write(code, callback=SetLogicalInterfaceStatusCallback(callback))
    }

    @ReactMethod
    fun getAddressMaskWithType(type:Int, callback: Callback) {
        // Type 1 reads five registers and every other type reads four. SFGetAddressMaskType maps
        // the type to its start address.
        val code = ModBusProtocol().getCode(SFGetAddressMaskType.getAddressMaskStartWithType(type),if (type == 1) 5 else 4)
        BluetoothSource.instance.write(code, callback=GetAddressMaskWithTypeCallback(callback,type))
    }

    /**
     * Not exposed to JavaScript. It reads four registers from startAddress, and
     * GetMaskWithIndexCallback uses index to report a status, message and enable value through
     * result. The getters that chain a value read call it first.
     */
    fun getMaskWithIndex(startAddress: String, index:Int, callback: Callback,result:(status:Int,msg:String?,enable:Int)->Unit) {
        val code = ModBusProtocol().getCode(startAddress,4);
        BluetoothSource.instance.write(code, callback=GetMaskWithIndexCallback(callback,index,result))
    }
    @ReactMethod
    fun getRemoteContolPartOne(callback: Callback) {
        val code = ModBusProtocol().getCode(RegisterAddress.addressMask_Config_Remote1,52);
        BluetoothSource.instance.write(code, callback = GetRemoteContolPartOneCallback(callback,this))
    }

    @ReactMethod
    fun getRemoteContolPartTwo(callback: Callback) {
        val code = ModBusProtocol().getCode(RegisterAddress.addressMask_Config_Remote3,42);
        BluetoothSource.instance.write(code, callback=GetRemoteContolPartTwoCallback(callback,this))
    }

    @ReactMethod
    fun setRemoteControlPartTwo(array: ReadableArray,callback: Callback) {
        val setUpEnable = BaseSetting().setRemoteControlPartTwo(array)
        // Reads of part two use addressMask_Config_Remote3, but writes go to the separate
        // Remote3_Write address.
        val code = ModBusProtocol().getCode(RegisterAddress.addressMask_Config_Remote3_Write,64,setUpEnable);
        BluetoothSource.instance.write(code, callback=SetRemoteControlPartTwoCallback(callback))
    }

    @ReactMethod
    fun getDCIProtectConfig(callback: Callback) {
        val code = ModBusProtocol().getCode(RegisterAddress.dCI_Config,13);
        BluetoothSource.instance.write(code, callback = GetDCIProtectConfigCallback(callback,this))
    }

    @ReactMethod
    fun setDCIProtectConfig(array: ReadableArray,callback: Callback) {
        val hex = BaseSetting().setDCIProtectConfigList(array)
        val code = ModBusProtocol().getCode(RegisterAddress.dCI_Config, 64, hex);
        BluetoothSource.instance.write(code, callback=SetDCIProtectConfigCallback(callback))
    }


    @ReactMethod
    fun getIsLandAndGFCIWithISOConfig(callback: Callback) {
        // Requests six registers starting at islandConfig. setIsLandIsOK writes the same block
        // from eight separate flags and limits.
        val code = ModBusProtocol().getCode(RegisterAddress.islandConfig,6);
        BluetoothSource.instance.write(code, callback = GetIsLandAndGFCIWithISOConfigCallback(callback,this))
    }
    

    @ReactMethod
    fun setIsLandIsOK(isLand:Boolean,singIsLand:Boolean,gfciIsOK:Boolean,insulationIsOK:Boolean,groundingIsOK:Boolean,insulationProtectionValue:Int,isoLeakageCurrentLimit:Int,gfciLimit:Int,callback: Callback) {
        // BaseSetting packs the five Booleans and three limits into one hex payload.
        val hex = BaseSetting().setIsLandIsOK(isLand,singIsLand,gfciIsOK,insulationIsOK,groundingIsOK,insulationProtectionValue,isoLeakageCurrentLimit,gfciLimit)
        val code = ModBusProtocol().getCode(RegisterAddress.islandConfig, 64, hex);
        BluetoothSource.instance.write(code, callback=SetIsLandIsOKCallback(callback))
    }
    

    @ReactMethod
    fun setupInverterLanguage(language:Int,callback: Callback) {
        val languageHex = ParseUtil.decimalToHexString(language).zeroPadding(4)
        val code = ModBusProtocol().getCode(RegisterAddress.language,1,languageHex);
        BluetoothSource.instance.write(code, callback=SetupInverterLanguageCallback(callback))
    }
    

    @ReactMethod
    fun getPCCSampleModel(callback: Callback) {
        val code = ModBusProtocol().getCode(RegisterAddress.pCCSampleMode,1);
        BluetoothSource.instance.write(code, callback=GetPCCSampleModelCallback(callback))
    }
    

    @ReactMethod
    fun setPCCSampleModelWithPcc(pcc:Int,callback: Callback) {
        val pccHex = ParseUtil.decimalToHexString(pcc).zeroPadding(4)
        val code = ModBusProtocol().getCode(RegisterAddress.pCCSampleMode,1,pccHex);
        BluetoothSource.instance.write(code, callback=SetPCCSampleModelWithPccCallback(callback))
    }
    

    @ReactMethod
    fun setBatteryActivationState(state:Boolean,callback: Callback) {
        // Sets only the first activation register. setBatteryActivationStateTwoRegister also sets
        // the one after it in the same frame.
        val code = ModBusProtocol().getCode(RegisterAddress.batteryActive_Control,1,state);
        BluetoothSource.instance.write(code, callback=SetBatteryActivationStateCallback(callback))
    }
    

    @ReactMethod
    fun setForcedBatteryActivation(callback: Callback) {//强制电池激活
        // Writes "0001" to the register one past batteryActive_Control and leaves the state
        // register itself unchanged.
        val code = ModBusProtocol().getCode(
            RegisterAddress.batteryActive_Control.calculateAddress(1),1,"0001");
        BluetoothSource.instance.write(code, callback=SetForcedBatteryActivationCallback(callback))
    }
    @ReactMethod
    fun setBatteryActivationStateTwoRegister(state: Boolean, callback: Callback) {//电池激活
        // Builds two registers: the state ("0001" or "0000") followed by a fixed "0001" in the
        // next register. This equals setBatteryActivationState and setForcedBatteryActivation
        // combined in one request.
        val stringBuilder = StringBuilder()
        val stateStr = if (state) "0001" else "0000"
        stringBuilder.append(stateStr)
        stringBuilder.append("0001")
        val code = ModBusProtocol().getCode(
            RegisterAddress.batteryActive_Control,2,stringBuilder.toString());
        BluetoothSource.instance.write(code, callback=SetBatteryActivationStateTwoRegisterCallback(callback))
    }
    

    @ReactMethod
    fun setBackflowPreventionControl(control:Boolean,power:Int,callback: Callback) {
        // The switch becomes "0001" or "0000" in the first register.
        val stateStr = ParseUtil.decimalToHexString(if(control) 1 else 0).zeroPadding(4)
        // The power is scaled down by integer division, so 2550 becomes 25, hex "19", padded to
        // "0019". Any value under 100 is sent as 0.
        val afterHex = ParseUtil.decimalToHexString(power / 100).zeroPadding(4)
        val code = ModBusProtocol().getCode(
            RegisterAddress.antiReflux_Control,2,stateStr + afterHex);
        BluetoothSource.instance.write(code, callback=SetBackflowPreventionControlCallback(callback))
    }
    @ReactMethod
    fun getPVInput(callback: Callback) {
        // Each realtime page reads a fixed-size block from its own mask address and leaves parsing
        // to its callback, which also receives the module.
        val code = ModBusProtocol().getCode(RegisterAddress.addressMask_Realtime_Input_PV1,52);
        BluetoothSource.instance.write(code, callback=GetPVInputCallback(callback,this))
    }
    @ReactMethod
    fun getBatteryOne(callback: Callback) {
        val code = ModBusProtocol().getCode(RegisterAddress.addressMask_Realtime_Input_Bat1,60);
        BluetoothSource.instance.write(code, callback=GetBatteryOneCallback(callback,this))
    }
    @ReactMethod
    fun getBatteryTwo(callback: Callback) {
        val code = ModBusProtocol().getCode(RegisterAddress.addressMask_Realtime_Input_Bat2,42);
        BluetoothSource.instance.write(code, callback=GetBatteryTwoCallback(callback,this))
    }

    @ReactMethod
    fun getGridConnectedOutput(callback: Callback) {
        val code = ModBusProtocol().getCode(RegisterAddress.addressMask_Realtime_GridOutput1,62);
        BluetoothSource.instance.write(code, callback=GetGridConnectedOutputCallback(callback,this))
    }

    @ReactMethod
    fun getOffGridOutput(callback: Callback) {
        val code = ModBusProtocol().getCode(RegisterAddress.addressMask_Realtime_EmergencyOutput1,40);
        BluetoothSource.instance.write(code, callback=GetOffGridOutputCallback(callback,this))
    }

    @ReactMethod
    fun getRealtimeList(callback: Callback) {
        val code = ModBusProtocol().getCode(RegisterAddress.sysState,58);
        // Requests 58 registers starting at sysState for the realtime list.
        BluetoothSource.instance.write(code, callback = GetRealtimeListCallback(callback,this))
    }

    @ReactMethod
    fun getSystemInfoOneFilter(callback: Callback) {
        val code = ModBusProtocol().getCode(RegisterAddress.addressMask_Realtime_SysInfo1,59);
        BluetoothSource.instance.write(code, callback=GetSystemInfoOneFilterCallback(callback,this))
    }

    @ReactMethod
    fun getSystemInfoTwoFilter(callback: Callback) {
        val code = ModBusProtocol().getCode(RegisterAddress.addressMask_Realtime_SysInfo2,64);
        BluetoothSource.instance.write(code, callback=GetSystemInfoTwoFilterCallback(callback,this))
    }

    @ReactMethod
    fun getHistroyTimeWithPage(page:Int,callback: Callback) {
        // Each page covers 40 registers, so page 1 starts at offset 0 and page 3 at offset 80.
        // Page 0 or less gives a negative offset.
        val address = (page - 1) * 40
        // calculateAddress moves the history start address by the page offset before the
        // 40-register read.
        val code = ModBusProtocol().getCode(RegisterAddress.historyEventList_ID1.calculateAddress(address),40);
        BluetoothSource.instance.write(code, callback = GetHistroyTimeWithPageCallback(callback,this))
    }

    @ReactMethod
    fun getElectricQuantity(callback: Callback) {
        // Requests 28 registers of electricity statistics.
        val code = ModBusProtocol().getCode(RegisterAddress.addressMask_Realtime_ElectricityStatistics1,28);
        BluetoothSource.instance.write(code, callback=GetElectricQuantityCallback(callback,this))
    }

    @ReactMethod
    fun setTimeInflationWithNo(num:Int,callback: Callback) {
        // Selects the timing entry by number in a single register. getTimeingInflation then reads
        // the 15 registers that start at the same timing_ID.
        val numHex = ParseUtil.decimalToHexString(num).zeroPadding(4)
        val code = ModBusProtocol().getCode(RegisterAddress.timing_ID,1,numHex);
        BluetoothSource.instance.write(code, callback=SetTimeInflationWithNoCallback(callback))
    }

    @ReactMethod
    fun getTimeingInflation(callback: Callback) {
        val code = ModBusProtocol().getCode(RegisterAddress.timing_ID,15);
        BluetoothSource.instance.write(code, callback=GetTimeingInflationCallback(callback,this))
    }
    

    @ReactMethod
    fun setTimeingInflation(array:ReadableArray,callback: Callback) {
        val hex = BaseSetting().setTimeingInflation(array)
        // The write covers the same 15 registers that getTimeingInflation reads, starting with the
        // ID register.
        val code = ModBusProtocol().getCode(RegisterAddress.timing_ID,15,hex);
        BluetoothSource.instance.write(code, callback=SetTimeingInflationCallback(callback))
    }
    @ReactMethod
    fun setTimingSharingElectricityNo(num:Int,callback: Callback) {
        val numHex = ParseUtil.decimalToHexString(num).zeroPadding(4)
        // Selects the time-of-use entry by number in the tOU_ID register, which is also the start
        // of the 10-register read.
        val code = ModBusProtocol().getCode(RegisterAddress.tOU_ID,1,numHex);
        BluetoothSource.instance.write(code, callback=SetTimingSharingElectricityNoCallback(callback))
    }
    @ReactMethod
    fun getTimingSharingElectricity(callback: Callback) {
        val code = ModBusProtocol().getCode(RegisterAddress.tOU_ID,10);
        BluetoothSource.instance.write(code, callback=GetTimingSharingElectricityCallback(callback,this))
    }
    @ReactMethod
    fun setTimingSharingElectricity(array:ReadableArray,callback: Callback) {
        val hex = BaseSetting().setTimingSharingElectricity(array)
        // The write declares 16 registers from tOU_ID, while the matching read requests 10.
        val code = ModBusProtocol().getCode(RegisterAddress.tOU_ID,16,hex);
        BluetoothSource.instance.write(code, callback=SetTimingSharingElectricityCallback(callback))
    }

    @ReactMethod
    fun getPVTotalPower(callback: Callback) {
        // Requests only five registers from the PV2 mask block for the total PV power.
        val code = ModBusProtocol().getCode(RegisterAddress.addressMask_Realtime_Input_PV2,5);
        BluetoothSource.instance.write(code, callback=GetPVTotalPowerCallback(callback,this))
    }


    @ReactMethod
    fun setBatterySerinNum(num:Int,callback: Callback) {
        val numHex = ParseUtil.decimalToHexString(num).zeroPadding(4)
        // Selects a battery by number through the batConfig_ID register.
        val code = ModBusProtocol().getCode(RegisterAddress.batConfig_ID,1,numHex);
        BluetoothSource.instance.write(code, callback=SetBatterySerinNumCallback(callback))
    }

    @ReactMethod
    fun setRemoteOnOffControl(on: Boolean, callback: Callback) {
        // The Boolean overload turns the on/off request into the single control register value.
        val code = ModBusProtocol().getCode(RegisterAddress.remote_On_Off_Control,1,on);
        BluetoothSource.instance.write(code, callback = SetRemoteOnOffControlCallback(callback))
    }

    @ReactMethod
    fun setEnergyStorageModeControl(mode:Int,callback: Callback) {
        val modeHex = ParseUtil.decimalToHexString(mode).zeroPadding(4)
        // The mode number is sent as one register with no range check.
        val code = ModBusProtocol().getCode(RegisterAddress.energy_Storage_Mode_Control,1,modeHex);
        BluetoothSource.instance.write(code, callback=SetEnergyStorageModeControlCallback(callback))
    }

    @ReactMethod
    fun setPassiveStandbyMode(callback: Callback) {
        // Standby writes four zero registers (16 hex digits) to the passive manual block.
        val code = ModBusProtocol().getCode(RegisterAddress.passive_Manual_Blo,4,"0000000000000000");
        BluetoothSource.instance.write(code, callback = SetPassiveStandbyModeCallback(callback))
    }

    @ReactMethod
    fun setPassiveChargingMode(charging:Int,callback: Callback) {
        // The magnitude is padded to eight hex digits, or two registers; for example, 5000 becomes
        // "00001388".
        val powerHex = ParseUtil.decimalToHexString(abs(charging)).zeroPadding(8)
        val powerHeight = powerHex.substring(0,4)
        val powerLower = powerHex.substring(4)
        // Splitting into high and low halves and joining them again gives back the same eight
        // digits, so powerStr equals powerHex.
        val powerStr = powerHeight + powerLower
        // The value is repeated, so four registers carry two identical 32-bit values:
        // "0000138800001388" for 5000.
        val code = ModBusProtocol().getCode(RegisterAddress.passive_Manual_Blo,4,powerStr + powerStr);
        BluetoothSource.instance.write(code, callback=SetPassiveChargingModeCallback(callback))
    }

    @ReactMethod
    fun setPassiveDischargeMode(charging:Int,callback: Callback) {
        // The sign is forced negative whatever the caller passes, so 5000 and -5000 both send
        // -5000. ParseUtil decides how the negative value is written, and the value is then sent
        // twice as in charging mode.
        val powerHex = ParseUtil.decimalToHexString(- abs(charging)).zeroPadding(8)
        val powerHeight = powerHex.substring(0,4)
        val powerLower = powerHex.substring(4)
        val powerStr = powerHeight + powerLower
        val code = ModBusProtocol().getCode(RegisterAddress.passive_Manual_Blo,4,powerStr + powerStr);
        BluetoothSource.instance.write(code, callback=SetPassiveDischargeModeCallback(callback))
    }

    @ReactMethod
    fun setPassiveAutoModeWithDirect(direct:Int,forwardPower:Int,isCharging:Int,minPower:Int,maxPower:Int,callback: Callback) {
        var min_Power = minPower
        var max_Power = maxPower
        var forward_Power = forwardPower
        // Adjust power signs according to direction and charge/discharge
        if (!(direct == 1 && isCharging == 1)) {
            // Only positive values are flipped, so zero and values already negative stay as they
            // are; for example, min 100 and max -300 become -100 and -300.
            if (direct == 1 && isCharging == 0) {//正向放电
                min_Power = if (min_Power > 0) -min_Power else min_Power
                max_Power = if (max_Power > 0) -max_Power else max_Power
            } else if (direct == 0 && isCharging == 1) {
                forward_Power = if (forward_Power > 0) -forward_Power else forward_Power
            } else if (direct == 0 && isCharging == 0) {
                min_Power = if (min_Power > 0) -min_Power else min_Power
                max_Power = if (max_Power > 0) -max_Power else max_Power
                forward_Power = if (forward_Power > 0) -forward_Power else forward_Power
            }
        }

        // Each value is a signed 32-bit number in eight hex digits. Three of them fill the six
        // registers declared below.
        val forwardPowerStr = ParseUtil.I32ToHexString(forward_Power).zeroPadding(8)
        val minPowerStr = ParseUtil.I32ToHexString(min_Power).zeroPadding(8)
        val maxPowerStr = ParseUtil.I32ToHexString(max_Power).zeroPadding(8)

        val powerStr = forwardPowerStr + minPowerStr + maxPowerStr
        val code = ModBusProtocol().getCode(RegisterAddress.passive_Manual_Gdes,6,powerStr);
        BluetoothSource.instance.write(code, callback=SetPassiveAutoModeWithDirectCallback(callback))
    }

    


    @ReactMethod
    fun setEPSModel(model:Int,waitTime:Int,callback: Callback) {
        // EPS enable and EPS wait time fill two consecutive registers starting at ePS_Control.
        val modelHex = ParseUtil.decimalToHexString(model).zeroPadding(4)//EPS使能
        val waitTimeHex = ParseUtil.decimalToHexString(waitTime).zeroPadding(4)//EPS等待时间
        val code = ModBusProtocol().getCode(RegisterAddress.ePS_Control,2,modelHex + waitTimeHex);
        BluetoothSource.instance.write(code, callback=SetEPSModelCallback(callback))
    }

    




    @ReactMethod
    fun setupCurrentPVInputMode(model:Int,callback: Callback) {//切换PV输入模式
        val modelHex = ParseUtil.decimalToHexString(model).zeroPadding(4)
        // The PV input mode number is written as one register.
        val code = ModBusProtocol().getCode(RegisterAddress.pV_InputMode_Config,1,modelHex);
        BluetoothSource.instance.write(code, callback=SetupCurrentPVInputModeCallback(callback))
    }
    @ReactMethod
    fun getStatusBarHeight(callback: Callback) {
        // The status bar height is looked up as the Android system dimension resource
        // status_bar_height.
        val resourceId = reactContext.resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the resource does not exist. In that case the callback is
        // never invoked, so JavaScript gets no answer.
        if (resourceId > 0) {
            val result = reactContext.resources.getDimensionPixelSize(resourceId)
            callback.invoke(success,"获取状态栏高度成功",result)
        }
    }

    @ReactMethod
    fun setChannelSelfInspection(callback: Callback) {//通道自检
        // Writes the fixed value "0001" to the arc self-check command register.
        val code = ModBusProtocol().getCode(RegisterAddress.arcSelfCheckCommand,1,"0001");
        BluetoothSource.instance.write(code, callback=SetChannelSelfInspectionCallback(callback))
    }

    @ReactMethod
    fun setRemoveAlarm(callback: Callback) {//清除告警
        // Two fixed registers are written in one frame; the literal is passed through unchanged.
        val code = ModBusProtocol().getCode(RegisterAddress.arcingAlarmClear,2,"12340001");
        BluetoothSource.instance.write(code, callback=SetRemoveAlarmCallback(callback))
    }

    @ReactMethod
    fun setArcDetection(choise:Boolean,callback: Callback) {//电弧检测
        val code = ModBusProtocol().getCode(RegisterAddress.arcingAlarmEnable,1,choise);
        BluetoothSource.instance.write(code, callback=SetArcDetectionCallback(callback))
    }

    @ReactMethod
    fun getBasicThreeConfig(callback: Callback) {//获取逆变器电弧
        val code = ModBusProtocol().getCode(RegisterAddress.addressMask_Config_Basic3,20);
        // Requests 20 registers from the Basic3 mask block. getPidInfo reads 53 from the same
        // start address.
        BluetoothSource.instance.write(code, callback=GetBasicThreeConfigCallback(callback,this))
    }
    @ReactMethod
    fun setBasicThreeConfig(array:ReadableArray,callback: Callback) {//设置电弧信息
        val hex = BaseSetting().setBasicThreeConfig(array)
        // The write starts at arcingAlarmEnable, the same register setArcDetection writes alone,
        // and covers 12 registers. The read starts at addressMask_Config_Basic3.
        val code = ModBusProtocol().getCode(RegisterAddress.arcingAlarmEnable,12,hex);
        BluetoothSource.instance.write(code, callback=SetBasicThreeConfigCallback(callback))
    }
    @ReactMethod
    fun getPowerControl(callback: Callback) {//获取功率控制
        // Reads the first 12 registers of the Remote1 block; getRemoteContolPartOne reads 52 from
        // the same start.
        val code = ModBusProtocol().getCode(RegisterAddress.addressMask_Config_Remote1,12);
        BluetoothSource.instance.write(code, callback=GetPowerControlCallback(callback,this))
    }
    @ReactMethod
    fun setPowerControl(array:ReadableArray,callback: Callback) {//设置功率控制
        val hex = BaseSetting().setPowerControl(array)
        // The write goes to power_Control with seven registers, which is a different start from
        // the read.
        val code = ModBusProtocol().getCode(RegisterAddress.power_Control,7,hex);
        BluetoothSource.instance.write(code, callback=SetPowerControlCallback(callback))
    }

    @ReactMethod
    fun getPidInfo(callback: Callback) {//获取Pid相关信息
        val code = ModBusProtocol().getCode(RegisterAddress.addressMask_Config_Basic3,53);
        BluetoothSource.instance.write(code, callback=GetPidInfoCallback(callback,this))
    }

    @ReactMethod
    fun setPidInfo(array:ReadableArray,callback: Callback) {//设置PID信息
        val hex = BaseSetting().setPidInfo(array)
        // Writes five registers starting with pID_Auto_running_enable, the same register
        // setPidSwitch writes on its own.
        val code = ModBusProtocol().getCode(RegisterAddress.pID_Auto_running_enable,5,hex);
        BluetoothSource.instance.write(code, callback=SetPidInfoCallback(callback))
    }

    @ReactMethod
    fun setPidSwitch(enable:Boolean,callback: Callback) {//PID开关
        val code = ModBusProtocol().getCode(RegisterAddress.pID_Auto_running_enable,1,enable);
        BluetoothSource.instance.write(code, callback=SetPidSwitchCallback(callback))
    }
    @ReactMethod
    fun getPullArcInfo(callback: Callback) {//拉弧信息
        val code = ModBusProtocol().getCode(RegisterAddress.addressMask_Realtime_ArcInfo3,64);
        // Requests a full 64-register block from ArcInfo3.
        BluetoothSource.instance.write(code, callback=GetPullArcInfoCallback(callback,this))
    }

    @ReactMethod
    fun setArcAlarmNum(num:Int,callback: Callback) {//设置拉弧报警次数
        // The alarm count is sent as one register.
        val pidHex = ParseUtil.decimalToHexString(num).zeroPadding(4)
        val code = ModBusProtocol().getCode(RegisterAddress.arcAlarmCnt,1,pidHex);
        BluetoothSource.instance.write(code, callback=SetArcAlarmNumCallback(callback))
    }
    @ReactMethod
    fun getAddressArcInfo(callback: Callback) {//获取拉弧参数
        val code = ModBusProtocol().getCode(RegisterAddress.addressArcInfo,8);
        // Requests eight registers of arc parameters.
        BluetoothSource.instance.write(code, callback=GetAddressArcInfoCallback(callback,this))
    }

    @ReactMethod
    fun getEquipmentModel(callback: Callback) {//设备型号
        val code = ModBusProtocol().getCode(RegisterAddress.addressMask_Realtime_SysInfo2,64);
        // Reads the same 64-register SysInfo2 block as getSystemInfoTwoFilter, but hands it to a
        // different callback for parsing.
        BluetoothSource.instance.write(code, callback=GetEquipmentModelCallback(callback,this))
    }

    @ReactMethod
    fun getSafetyAllData(content: String, callback: Callback) {//安规文件
        // Works without the device: BaseSetting builds the result from the content string, and the
        // callback gets it right away with the success status.
        val configBack = BaseSetting().getSafetyAllData(reactContext, content)
        callback.invoke(success,"成功",configBack)
    }
    @ReactMethod
    fun setSafetyAllData(config: ReadableMap, callback: Callback) {//写入安规
        // BaseSetting receives the callback and answers JavaScript itself, so this method never
        // invokes it.
        BaseSetting().setSafetyAllData(reactContext, config, callback)
    }



    @ReactMethod
    fun setIVScanSwitch(enable:Boolean,cycle:Int,callback: Callback) {//IV开关
        // A Boolean becomes the binary text "1" or "0". Converting it to hex and padding gives
        // "0001" or "0000" for the first register.
        val isString = if(enable) "1" else "0"
        val switch = ParseUtil.binaryStringToHexString(isString).zeroPadding(4)
        val cycleHex = ParseUtil.decimalToHexString(cycle).zeroPadding(4)
        // The second register holds the scan cycle, so the frame writes the enable switch and
        // cycle together.
        val code = ModBusProtocol().getCode(RegisterAddress.iv_Sanning_Enable,2,switch + cycleHex);
        BluetoothSource.instance.write(code, callback=SetIVScanSwitchCallback(callback))
    }

    @ReactMethod
    fun setIVScanActive(callback: Callback) {//IV开始扫描
        // Starting a scan writes true to the active register itself; the channel-specific variant
        // writes one register further on.
        val code = ModBusProtocol().getCode(RegisterAddress.iv_Sanning_Active,1,true);
        BluetoothSource.instance.write(code, callback=SetIVScanActiveCallback(callback))
    }
    @ReactMethod
    fun setIVScanActiveAndChannel(channel:Int,callback: Callback) {//选择通道进行IV扫描
        val channelHex = ParseUtil.decimalToHexString(channel).zeroPadding(4)
        // The channel number goes to the register after iv_Sanning_Active, so this does not set
        // the active register.
        val code = ModBusProtocol().getCode(RegisterAddress.iv_Sanning_Active.calculateAddress(1),1,channelHex);
        BluetoothSource.instance.write(code, callback=SetIVScanActiveAndChannelCallback(callback))
    }
    @ReactMethod
    fun getIVScanInfoWithPage(page:Int,callback: Callback) {//获取IV扫描信息
        // Pages are 64 registers apart, so page 2 starts at offset 64. The callback gets the page
        // number and the value 30 with the reply.
        val address = (page - 1) * 64
        val code = ModBusProtocol().getCode(RegisterAddress.iv_Sanning_Data.calculateAddress(address),64);
        BluetoothSource.instance.write(code, callback=GetIVScanInfoWithPageCallback(callback,page,30))
    }
    @ReactMethod
    fun getPCUPartOne(callback: Callback) {//PCU
        // Requests 64 registers from the PCU configuration block.
        val code = ModBusProtocol().getCode(RegisterAddress.pCU_Config,64);
        BluetoothSource.instance.write(code, callback=GetPCUPartOneCallback(callback,this))
    }

    @ReactMethod
    fun getBDUPartOne(callback: Callback) {//BDU
        val code = ModBusProtocol().getCode(RegisterAddress.bUD_Config,33);
        // Requests 33 registers from the BDU configuration block.
        BluetoothSource.instance.write(code, callback=GetBDUPartOneCallback(callback,this))
    }
    @ReactMethod
    fun getBMSPartOne(callback: Callback) {//BMS
        val code = ModBusProtocol().getCode(RegisterAddress.bMS_Config,20);
        // Requests 20 registers from bMS_Config. getNewBMSPartOne reads 28 from the same start and
        // uses a different callback.
        BluetoothSource.instance.write(code, callback=GetBmsPartOneCallback(callback,this))
    }

    @ReactMethod
    fun getNewBMSPartOne(callback: Callback) {//NEWBMS
        val code = ModBusProtocol().getCode(RegisterAddress.bMS_Config,28);
        BluetoothSource.instance.write(code, callback=GetNewBmsPartOneCallback(callback,this))
    }

    @ReactMethod
    fun getCoreFunction(callback: Callback) {//核心功能
        val code = ModBusProtocol().getCode(RegisterAddress.core_Config,12);
        // Requests 12 registers starting at core_Config. Offsets 4 and 5 hold country, region and
        // version, and offset 6 is the register that setClearBattery writes.
        BluetoothSource.instance.write(code, callback=GetCoreFunctionCallback(callback,this))
    }

    @ReactMethod
    fun setCoreConfig(array:ReadableArray,clearBattery:Boolean,clearEvent:Boolean,clearAll:Boolean,callback: Callback) {//设置核心功能
        // BaseSetting merges the array with the three clear flags into one payload.
        val hex = BaseSetting().setCoreConfig(array,clearBattery,clearEvent,clearAll)
        // Writes eight registers from offset 4, covering core registers 4 to 11, which includes
        // the safety version and the clear register.
        val code = ModBusProtocol().getCode(RegisterAddress.core_Config.calculateAddress(4),8,hex);
        BluetoothSource.instance.write(code, callback=SetCoreConfigCallback(callback))
    }

    @ReactMethod
    fun setClearBattery(clearBattery:Boolean,clearEvent:Boolean,clearAll:Boolean,callback: Callback) {//清除事件
        val batteryStr = if(clearBattery)"1" else "0"
        val eventStr = if(clearEvent)"1" else "0"
        val allStr = if(clearAll)"1" else "0"
        // The flags form a three-bit binary string with all first, so battery is bit 0, event bit
        // 1 and all bit 2. Only clearAll true gives "100", or 4, which is sent as "0004".
        val clear = ParseUtil.binaryStringToHexString(allStr + eventStr + batteryStr).zeroPadding(4)
        // Only the single clear register at offset 6 is written.
        val code = ModBusProtocol().getCode(RegisterAddress.core_Config.calculateAddress(6),1,clear);
        BluetoothSource.instance.write(code, callback=SetClearBatteryCallback(callback))
    }
    @ReactMethod
    fun getSafetyCountryAndVersion(callback: Callback) {//安规版本和国家
        // Reads the two registers at offset 4 that setSafetyVersionCountry writes.
        val code = ModBusProtocol().getCode(RegisterAddress.core_Config.calculateAddress(4),2);
        BluetoothSource.instance.write(code, callback=GetSafetyCountryAndVersionCallback(callback))
    }
    @ReactMethod
    fun setSafetyVersionCountry(country:Int,region:Int,version:Int,callback: Callback) {//设置安规版本和国家
        // Country and region are one byte each and share the first register; for example, country
        // 3 and region 5 give "0305".
        val countryHex = ParseUtil.decimalToHexString(country).zeroPadding(2)
        val regionHex = ParseUtil.decimalToHexString(region).zeroPadding(2)
        // The version fills the whole second register.
        val versionHex = ParseUtil.decimalToHexString(version).zeroPadding(4)
        val code = ModBusProtocol().getCode(RegisterAddress.core_Config.calculateAddress(4),2,countryHex + regionHex + versionHex);
        BluetoothSource.instance.write(code, callback=SetSafetyVersionCountryCallback(callback))
    }




    @ReactMethod
    fun setupRS485ConfigWithAddress(address:Int,baud:Int,stopBit:Int,parityBit:Int,callback: Callback) {
        // Five registers are written in order: address, baud, stop bit, parity bit, and a fixed
        // "0001" last.
        val addressHex = ParseUtil.decimalToHexString(address).zeroPadding(4)
        val baudHex = ParseUtil.decimalToHexString(baud).zeroPadding(4)
        val stopBitHex = ParseUtil.decimalToHexString(stopBit).zeroPadding(4)
        val parityBitHex = ParseUtil.decimalToHexString(parityBit).zeroPadding(4)
        val modbus = "0001"
        val code = ModBusProtocol().getCode(RegisterAddress.rS485_Config,5,addressHex + baudHex + stopBitHex + parityBitHex + modbus);
        BluetoothSource.instance.write(code, callback=SetupRS485ConfigWithAddressCallback(callback))
    }
    @ReactMethod
    fun getOffGridModel(callback: Callback) {//获取离网相关数据
        // Requests eight registers starting at off_Grid_Info. setOffGridModel writes the last four
        // of them.
        val code = ModBusProtocol().getCode(RegisterAddress.off_Grid_Info,8);
        BluetoothSource.instance.write(code, callback=GetOffGridModelCallback(callback,this))
    }
    


    @ReactMethod
    fun setOffGridModel(array: ReadableArray,callback: Callback) {//设置离网
        val hex = BaseSetting().setOffGridModel(array)
        // The start address is converted from hex to decimal, 4 is added, and it is converted back
        // to a four-digit hex string. The write therefore begins at the fifth register of the
        // off-grid block.
        val startHex = (ParseUtil.decimalToHexString(ParseUtil.hexStringToDecimal(RegisterAddress.off_Grid_Info) + 4)).zeroPadding(4)
        val code = ModBusProtocol().getCode(startHex,4,hex);
        BluetoothSource.instance.write(code, callback=SetOffGridModelCallback(callback))
    }


    @ReactMethod
    fun getAllGeneratingCapacity(callback: Callback) {//获取所有发电量数据
        // Requests 20 registers starting at factory1 for the generation totals.
        val code = ModBusProtocol().getCode(RegisterAddress.factory1,20);
        BluetoothSource.instance.write(code, callback=GetAllGeneratingCapacityCallback(callback))
    }
    

    @ReactMethod
    fun setAllGeneratingCapacity(total:Int,callback: Callback) {//设置总发电量
        // Dividing by 0.1 scales the total by ten as a Double, so 123 becomes about 1230. It is
        // then written as eight hex digits across two registers.
        val numStr = ParseUtil.decimalToHexString(total / 0.1).zeroPadding(8)
        val code = ModBusProtocol().getCode(RegisterAddress.generation_Total,2,numStr);
        BluetoothSource.instance.write(code, callback=SetAllGeneratingCapacityCallback(callback))
    }
    @ReactMethod
    fun setCTCorrect(callback: Callback) {//设置校准电流
        // Sends true to the CT correction register through the Boolean overload.
        val code = ModBusProtocol().getCode(RegisterAddress.cT_Correct,1,true);
        BluetoothSource.instance.write(code, callback=SetCTCorrectCallback(callback))
    }

    @ReactMethod
    fun setOffBalanceSupport(enable:Boolean,callback: Callback) {//离网支持
        val code = ModBusProtocol().getCode(RegisterAddress.off_Balance,1,enable);
        BluetoothSource.instance.write(code, callback=SetOffBalanceSupportCallback(callback))
    }

    @ReactMethod
    fun setPowerRatio(generation:Double,purchase:Double,selling:Double,charge:Double,discharge:Double,callback: Callback) {
        // Each ratio is scaled by 1000 as a Double, so 0.5 becomes about 500. Each value takes one
        // register, and the five are written in order: generation, purchase, selling, charge,
        // discharge.
        val generationHex = ParseUtil.decimalToHexString(generation / 0.001).zeroPadding(4)
        val purchaseHex = ParseUtil.decimalToHexString(purchase / 0.001).zeroPadding(4)
        val sellingHex = ParseUtil.decimalToHexString(selling / 0.001).zeroPadding(4)
        val chargeHex = ParseUtil.decimalToHexString(charge / 0.001).zeroPadding(4)
        val dischargeHex = ParseUtil.decimalToHexString(discharge / 0.001).zeroPadding(4)
        val code = ModBusProtocol().getCode(RegisterAddress.set_Power_Ratio,5,generationHex + purchaseHex + sellingHex + chargeHex + dischargeHex);
        BluetoothSource.instance.write(code, callback=SetPowerRatioCallback(callback))
    }





    @ReactMethod
    fun getCTVariable(callback:Callback) {
        // Looks up entry 34 of the four-register Basic2 mask first; the value register is read
        // only after that step succeeds.
        this.getMaskWithIndex(RegisterAddress.addressMask_Config_Basic2,34,callback){status,msg,enable->
            if (status != success) {
                // A failed mask read is passed straight to JavaScript with only the status and
                // message.
                callback.invoke(status,msg)
            } else {
                val writableMap = Arguments.createMap()
                writableMap.putString("key","CT_rate")
                writableMap.putInt("enable",enable)
                // When the entry is disabled, the map reports value 0 without a second device
                // request.
                if (enable == 0) {
                    writableMap.putInt("value",0)
                    callback.invoke(status, msg, writableMap)
                } else {
                    // An enabled entry triggers a one-register CT_Rate read. GetCtVariableCallback
                    // adds the value to the map that already holds key and enable.
                    val code = ModBusProtocol().getCode(RegisterAddress.CT_Rate,1);
                    BluetoothSource.instance.write(code, callback = GetCtVariableCallback(callback,writableMap))
                }
            }
        }

    }

    @ReactMethod
    fun setCTVariable(value:Int,callback: Callback) {//设置ct变比
        // The CT ratio is written as one four-digit register.
        val dec = ParseUtil.decimalToHexString(value).zeroPadding(4)
        val code = ModBusProtocol().getCode(RegisterAddress.CT_Rate,1,dec);
        BluetoothSource.instance.write(code, callback=SetCTVariableCallback(callback))
    }

    @ReactMethod
    fun getHardRefluxConfig(callback:Callback) {
//        硬件逆流配置
        this.getMaskWithIndex(RegisterAddress.addressMask_Config_Basic2,35,callback){status,msg,enable->
            if (status != success) {
                callback.invoke(status,msg)
            } else {
                val writableMap = Arguments.createMap()
                writableMap.putString("key","Hard_Reflux_Config")
                writableMap.putInt("enable",enable)
                if (enable == 0) {
                    writableMap.putInt("value",0)
                    callback.invoke(status, msg, writableMap)
                } else {
                    val code = ModBusProtocol().getCode(RegisterAddress.hard_Reflux_Config,1);
                    BluetoothSource.instance.write(code, callback = GetHardRefluxConfigCallback(callback,writableMap))
                }
            }
        }

    }
    @ReactMethod
    fun setHardRefluxConfig(enable:Boolean,callback: Callback) {//硬件逆流
        // The Boolean overload sets the single hardware reflux register.
        val code = ModBusProtocol().getCode(RegisterAddress.hard_Reflux_Config,1,enable);
        BluetoothSource.instance.write(code, callback=SetHardRefluxConfigCallback(callback))
    }



    @ReactMethod
    fun setItalyAutoTest(value:Int,callback: Callback) {
        // The value is added as decimal text after three zeros. A single digit such as 5 therefore
        // gives the four-character word "0005".
        val dec = "000" + value
        val code = ModBusProtocol().getCode(RegisterAddress.italy_Auto_Test,1,dec);
        BluetoothSource.instance.write(code, callback=SetItalyAutoTestCallback(callback))
    }

    @ReactMethod
    fun getItalyTestData(callback: Callback) {
        // Requests 52 registers of Italian auto-test results.
        val code = ModBusProtocol().getCode(RegisterAddress.italy_Auto_Test_Result,52);
        BluetoothSource.instance.write(code, callback=GetItalyTestDataCallback(callback,this))
    }

    @ReactMethod
    fun getProtocolSettings(callback:Callback) {//协议设置
        // Same two-step pattern as getCTVariable, but the mask is read from core_Config with entry
        // 13, and the value comes from core_Config offset 13.
        this.getMaskWithIndex(RegisterAddress.core_Config,13,callback){status,msg,enable->
            if (status != success) {
                callback.invoke(status,msg)
            } else {
                val writableMap = Arguments.createMap()
                writableMap.putString("key","Commu_protocol_type")
                writableMap.putInt("enable",enable)
                if (enable == 0) {
                    writableMap.putInt("value",0)
                    callback.invoke(status, msg, writableMap)
                } else {
                    val code = ModBusProtocol().getCode(RegisterAddress.core_Config.calculateAddress(13),1);
                    BluetoothSource.instance.write(code, callback = GetProtocolSettingsCallback(callback,writableMap))
                }
            }
        }

    }

    @ReactMethod
    fun setProtocol(value:Int,callback: Callback) {//设置协议
        // Uses the same "000" + decimal text scheme as setItalyAutoTest, writing to the protocol
        // register at core_Config offset 13.
        val dec = "000" + value
        val code =  ModBusProtocol().getCode(RegisterAddress.core_Config.calculateAddress(13),1,dec);
        BluetoothSource.instance.write(code, callback= SetProtocolCallback(callback))
    }

    @ReactMethod
    fun getInternalInfo(callback: Callback) {//内部信息
        val code = ModBusProtocol().getCode(RegisterAddress.internal_Info,45);
        // Requests 45 registers of internal information.
        BluetoothSource.instance.write(code, callback=GetInternalInfoCallback(callback,this))
    }


    @ReactMethod
    fun setElectricityBackYear(year:Int,month:Int,day:Int,timeChoise:Int,typeChoise:Int,callback: Callback) {
        // Unlike setupSystemTimeWithYear, the year is written whole, with no offset from 2000.
        val yearStr = ParseUtil.decimalToHexString(year).zeroPadding(4)
        val monthStr = ParseUtil.decimalToHexString(month).zeroPadding(4)
        val dayStr = ParseUtil.decimalToHexString(day).zeroPadding(4)
        // Time choice and type choice are one byte each and share the fourth register, which
        // brings the total to four registers.
        val timeChoiseStr = ParseUtil.decimalToHexString(timeChoise).zeroPadding(2)
        val typeChoiseStr = ParseUtil.decimalToHexString(typeChoise).zeroPadding(2)
        val code = ModBusProtocol().getCode(RegisterAddress.energy_Statistics_Setting,4,yearStr + monthStr + dayStr + timeChoiseStr + typeChoiseStr);
        BluetoothSource.instance.write(code, callback=SetElectricityBackYearCallback(callback))
    }

    @ReactMethod
    fun getHistoryElectricity(callback: Callback) {//历史电量
        // Requests 62 registers of history statistics. This callback gets no module reference.
        val code = ModBusProtocol().getCode(RegisterAddress.history_Energy_Statistics,62);
        BluetoothSource.instance.write(code, callback=GetHistoryElectricityCallback(callback))
    }

    @ReactMethod
    fun getPLCInfo(callback: Callback) {//PLC信息
        val code = ModBusProtocol().getCode(RegisterAddress.pLC_Info,26);
        // Requests 26 registers of PLC information.
        BluetoothSource.instance.write(code, callback=GetPlcInfoCallback(callback,this))
    }

    @ReactMethod
    fun setPLCTxAnalogPower(value1:Int,value2:Int,callback: Callback) {
        // The two values are one byte each, packed into a single register; for example, 16 and 1
        // give "1001".
        val dec1 = ParseUtil.decimalToHexString(value1).zeroPadding(2)
        val dec2 = ParseUtil.decimalToHexString(value2).zeroPadding(2)
        val code = ModBusProtocol().getCode(RegisterAddress.pLC_Tx_Power,1,dec1 + dec2);
        BluetoothSource.instance.write(code, callback=SetPLCTxAnalogPowerCallback(callback))
    }
    @ReactMethod
    fun base64ToZipWithFileStr(fileStr: String, filePath:String,callback: Callback) {
        // Runs the decode and file write in a coroutine on GlobalScope, so the bridge call returns
        // at once. The callback fires later from that coroutine.
        GlobalScope.launch {
            base64ToZipWithFileStrJob(fileStr, filePath, callback)
        }
    }
    /**
     * Decodes the base64 text and writes the bytes to filePath as the zip file.
     */
    fun base64ToZipWithFileStrJob(fileStr: String, filePath: String, callback: Callback) {
        try {
            val file = File(filePath)
            // Creates any missing parent directories so writeBytes has somewhere to write. An
            // existing file at filePath is overwritten.
            file.parentFile?.mkdirs()
            file.writeBytes(Base64.decode(fileStr, Base64.DEFAULT))
            callback.invoke(success, "成功", filePath)
        } catch (e: Exception) {
            // Malformed base64, which makes Base64.decode throw, or an I/O failure is reported
            // with status -1 and the exception message, or an empty string when there is none.
            callback.invoke(-1, e.message ?: "")
        }
    }
    @ReactMethod
    fun saveLatestDeviceModel(jsonStr:String,callback: Callback) {
        // LocalJsonUtils stores the JSON text, and success is reported without any check of its
        // result.
        LocalJsonUtils.instance.saveLatestDeviceModel(this.reactContext,jsonStr)
        callback.invoke(success,"成功")
    }
    @ReactMethod
    fun getUpdateProgress(callback: Callback) {//获取升级进度
        // Reads the single firmware update progress register.
        val code = ModBusProtocol().getCode(RegisterAddress.bin_Update_Progress,1);
        BluetoothSource.instance.write(code, callback=GetUpdateProgressCallback(callback))
    }

    @ReactMethod
    fun getRemoteDebuggerControlsWord(callback: Callback) {//获取远程控制字
        val code = ModBusProtocol().getCode(RegisterAddress.remote_Config_Info,25);
        // Reads 25 registers, the same span that setRemoteDebuggerControlsWord writes.
        BluetoothSource.instance.write(code, callback=GetRemoteDebuggerControlsWordCallback(callback))
    }
    @ReactMethod
    fun setRemoteDebuggerControlsWord(array: ReadableArray,callback: Callback) {//设置远程控制字
        val hex = BaseSetting().setRemoteControlInfo(array)
        val code = ModBusProtocol().getCode(RegisterAddress.remote_Config_Info,25,hex);
        BluetoothSource.instance.write(code, callback=SetRemoteDebuggerControlsWordCallback(callback))
    }

    @ReactMethod
    fun setFaultRecordWithType(type:Int,num:Int,page:Int,callback: Callback) {//设置故障记录
        // Type and number are one byte each and share the first register.
        val typeHex = ParseUtil.decimalToHexString(type).zeroPadding(2)
        val numHex = ParseUtil.decimalToHexString(num).zeroPadding(2)
        // Each page moves the offset by 60, so page 1 gives "0000" and page 3 gives 120, sent as
        // "0078".
        val offset = ParseUtil.decimalToHexString((page - 1) * 60).zeroPadding(4)
        val code = ModBusProtocol().getCode(RegisterAddress.remote_Debug_Read_Config,2,typeHex + numHex + offset);
        BluetoothSource.instance.write(code, callback=SetFaultRecordWithTypeCallback(callback))
    }

    @ReactMethod
    fun setRemoteControlManualTrigger(callback: Callback) {//手动触发遥控器
        // The manual trigger is the register two past remote_Debug_Read_Config, beyond the two
        // that setFaultRecordWithType writes.
        val code = ModBusProtocol().getCode(RegisterAddress.remote_Debug_Read_Config.calculateAddress(2),1,"0001");
        BluetoothSource.instance.write(code, callback=SetRemoteControlManualTriggerCallback(callback))
    }
    @ReactMethod
    fun setRemoteControlTriggerOperation(handUp:Boolean,callback: Callback) {//手动触发操作
        // The trigger operation is the register three past the start, set through the Boolean
        // overload.
        val code = ModBusProtocol().getCode(RegisterAddress.remote_Debug_Read_Config.calculateAddress(3),1,handUp);
        BluetoothSource.instance.write(code, callback=SetRemoteControlTriggerOperationCallback(callback))
    }
    @ReactMethod
    fun getFaultRecordData(callback: Callback) {//获取故障记录数据
        val code = ModBusProtocol().getCode(RegisterAddress.remote_Debug_Result,60);
        // Requests 60 registers of results, the same size as one page step in
        // setFaultRecordWithType.
        BluetoothSource.instance.write(code, callback=GetFaultRecordDataCallback(callback))
    }

    @ReactMethod
    fun setBatteryTypeConfigWithType(type:Int,data:Int,callback: Callback) {//设置电池类型
        // Type 1 selects register "1046" and any other type selects "1051".
        val address = if (type == 1) "1046" else "1051"
        val dataStr = ParseUtil.decimalToHexString(data).zeroPadding(4)
        val code = ModBusProtocol().getCode(address,1,dataStr);
        BluetoothSource.instance.write(code, callback=SetBatteryTypeConfigWithTypeCallback(callback))
    }
    @ReactMethod
    fun getConfluenceInfo(callback: Callback) {//获取汇流信息
        // Two separate reads cover the confluence data: 52 registers here and 36 from
        // confluence_Info_Two.
        val code = ModBusProtocol().getCode(RegisterAddress.confluence_Info_One,52);
        BluetoothSource.instance.write(code, callback=GetConfluenceInfoCallback(callback,this))
    }

    @ReactMethod
    fun getConfluenceInfoTwo(callback: Callback) {//获取汇流信息
        val code = ModBusProtocol().getCode(RegisterAddress.confluence_Info_Two,36);
        BluetoothSource.instance.write(code, callback=GetConfluenceInfoTwoCallback(callback,this))
    }

    @ReactMethod
    fun setPCUQueryControlWord(controlId:Int,callback: Callback) {
        val dataStr = ParseUtil.decimalToHexString(controlId).zeroPadding(4)
        // The control ID is written as one register to select what the PCU reports.
        val code = ModBusProtocol().getCode(RegisterAddress.pCU_Control,1,dataStr);
        BluetoothSource.instance.write(code, callback=SetPCUQueryControlWordCallback(callback))
    }

    @ReactMethod
    fun setBDUQueryControlWord(controlId:Int,callback: Callback) {
        val dataStr = ParseUtil.decimalToHexString(controlId).zeroPadding(4)
        val code = ModBusProtocol().getCode(RegisterAddress.bDU_Control,1,dataStr);
        BluetoothSource.instance.write(code, callback=SetBDUQueryControlWordCallback(callback))
    }

    @ReactMethod
    fun setBMSQueryControlWord(controlId:Int,callback: Callback) {
        // Adding "00" shifts the ID into the high byte before padding, so 3 becomes "300" and is
        // sent as "0300". The PCU and BDU variants do not shift.
        val dataStr = (ParseUtil.decimalToHexString(controlId) + "00").zeroPadding(4)
        val code = ModBusProtocol().getCode(RegisterAddress.bMS_Control,1,dataStr);
        BluetoothSource.instance.write(code, callback=SetBMSQueryControlWordCallback(callback))
    }

    @ReactMethod
    fun test(callback: Callback) {

    }
}
