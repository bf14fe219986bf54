/*
 * Builds typed lists of configuration and info entries for the app. Most getters pair a JSON asset
 * name with a Gson TypeToken, and getObject reads the asset through getJson and parses it with
 * fromJson, usually into a ModBusData wrapper of the matching bean type. getDeviceModel adds a
 * second source: it prefers a list that saveLatestDeviceModel stored earlier in SharedPreferences,
 * and otherwise falls back to the bundled deviceModel.json. getRemoteControlInfo and
 * getRemoteDebugResult build their lists in code without any asset. Nothing is cached, so every
 * call rereads and reparses its source.
 */
package com.evsavo.monitor_app_bluetooth.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evsavo.monitor_app_bluetooth.bean.BaseConfig
import com.evsavo.monitor_app_bluetooth.bean.BaseSimpleConfig
import com.evsavo.monitor_app_bluetooth.bean.BasicConfigOne
import com.evsavo.monitor_app_bluetooth.bean.BmsInfoBean
import com.evsavo.monitor_app_bluetooth.bean.CoreConfig
import com.evsavo.monitor_app_bluetooth.bean.DataType
import com.evsavo.monitor_app_bluetooth.bean.FaultData
import com.evsavo.monitor_app_bluetooth.bean.InfoBean
import com.evsavo.monitor_app_bluetooth.bean.IsLand
import com.evsavo.monitor_app_bluetooth.bean.ModBusData
import com.evsavo.monitor_app_bluetooth.bean.PLCInfoBean
import com.evsavo.monitor_app_bluetooth.bean.ReactivePower
import com.evsavo.monitor_app_bluetooth.bean.RemoteControlPartOne
import com.evsavo.monitor_app_bluetooth.bean.RemoteControlPartTwo
import com.evsavo.monitor_app_bluetooth.bean.SystemInfoTwo
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.Type

class LocalJsonUtils {

    /**
     * Name of the SharedPreferences file that both getDeviceModel and saveLatestDeviceModel use.
     * It is a per-instance var, so changing it on one instance makes that instance read and write
     * a different file, and a list saved earlier then looks absent.
     */
    var DEVICE_INFO_FILE = "DEVICE_INFO_FILE";

    /**
     * Preference key for the saved device model JSON. Like the file name, the reader and the
     * writer must agree on it.
     */
    var DEVICE_INFO_KEY = "DEVICE_INFO_KEY";

    companion object {
        /**
         * The first access builds the object under a lock, and later accesses return that same
         * object. The constructor is still public, so separate instances with their own
         * DEVICE_INFO values can exist.
         */
        val instance: LocalJsonUtils by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            LocalJsonUtils()
        }
    }

    fun getBasicConfigOne(context: Context): ModBusData<BasicConfigOne> {
        // The anonymous TypeToken subclass keeps the generic argument at runtime. With a raw
        // ModBusData type, Gson would build the elements as generic maps instead of BasicConfigOne
        // objects.
        val type = object : TypeToken<ModBusData<BasicConfigOne>>() {}.type
        return getObject(context, "basicConfigOne.json", type)
    }

    /**
     * Reuses the BasicConfigOne element type, so basicConfigTwo.json must use that bean's field
     * names for them to be filled.
     */
    fun getBasicConfigTwo(context: Context): ModBusData<BasicConfigOne> {
        val type = object : TypeToken<ModBusData<BasicConfigOne>>() {}.type
        return getObject(context, "basicConfigTwo.json", type)
    }

    fun getBasicConfigThree(context: Context): ModBusData<BasicConfigOne> {
        val type = object : TypeToken<ModBusData<BasicConfigOne>>() {}.type
        return getObject(context, "basicConfigThree.json", type)
    }

    fun getBatteryOne(context: Context): ModBusData<BasicConfigOne> {
        val type = object : TypeToken<ModBusData<BasicConfigOne>>() {}.type
        return getObject(context, "batteryOne.json", type)
    }

    fun getBatteryTwo(context: Context): ModBusData<BasicConfigOne> {
        val type = object : TypeToken<ModBusData<BasicConfigOne>>() {}.type
        return getObject(context, "batteryTwo.json", type)
    }

    fun getDciProtect(context: Context): ModBusData<BaseConfig> {
        val type = object : TypeToken<ModBusData<BaseConfig>>() {}.type
        return getObject(context, "dciProtect.json", type)
    }

    /**
     * Electric quantity, remote control part two and system info one all parse into
     * RemoteControlPartTwo elements, so their assets must share that bean's shape.
     */
    fun getElectricQuantity(context: Context): ModBusData<RemoteControlPartTwo> {
        val type = object : TypeToken<ModBusData<RemoteControlPartTwo>>() {}.type
        return getObject(context, "electricQuantity.json", type)
    }

    fun getFrequencyProtect(context: Context): ModBusData<BaseConfig> {
        val type = object : TypeToken<ModBusData<BaseConfig>>() {}.type
        return getObject(context, "frequencyProtect.json", type)
    }

    fun getGridConnectedOutput(context: Context): ModBusData<BasicConfigOne> {
        val type = object : TypeToken<ModBusData<BasicConfigOne>>() {}.type
        return getObject(context, "gridConnectedOutput.json", type)
    }

    fun getIsLand(context: Context): ModBusData<IsLand> {
        val type = object : TypeToken<ModBusData<IsLand>>() {}.type
        return getObject(context, "isLand.json", type)
    }

    fun getLvrtConfig(context: Context): ModBusData<BaseConfig> {
        val type = object : TypeToken<ModBusData<BaseConfig>>() {}.type
        return getObject(context, "lvrtConfig.json", type)
    }

    fun getOffGridOutput(context: Context): ModBusData<BasicConfigOne> {
        val type = object : TypeToken<ModBusData<BasicConfigOne>>() {}.type
        return getObject(context, "offGridOutput.json", type)
    }

    fun getOverUnderFre(context: Context): ModBusData<BaseConfig> {
        val type = object : TypeToken<ModBusData<BaseConfig>>() {}.type
        return getObject(context, "overUnderFre.json", type)
    }

    fun getPowerOn(context: Context): ModBusData<BaseConfig> {
        val type = object : TypeToken<ModBusData<BaseConfig>>() {}.type
        return getObject(context, "powerOn.json", type)
    }

    fun getPowerControl(context: Context): ModBusData<RemoteControlPartOne> {
        val type = object : TypeToken<ModBusData<RemoteControlPartOne>>() {}.type
        return getObject(context, "powerControl.json", type)
    }

    fun getPowerUndervoltage(context: Context): ModBusData<BaseConfig> {
        val type = object : TypeToken<ModBusData<BaseConfig>>() {}.type
        return getObject(context, "powerUndervoltage.json", type)
    }

    fun getPvInput(context: Context): ModBusData<BasicConfigOne> {
        val type = object : TypeToken<ModBusData<BasicConfigOne>>() {}.type
        return getObject(context, "pvInput.json", type)
    }

    fun getReactivePower(context: Context): ModBusData<ReactivePower> {
        val type = object : TypeToken<ModBusData<ReactivePower>>() {}.type
        return getObject(context, "reactivePower.json", type)
    }

    fun getRemoteControlPartOne(context: Context): ModBusData<RemoteControlPartOne> {
        val type = object : TypeToken<ModBusData<RemoteControlPartOne>>() {}.type
        return getObject(context, "remoteControlPartOne.json", type)
    }

    fun getRemoteControlPartTwo(context: Context): ModBusData<RemoteControlPartTwo> {
        val type = object : TypeToken<ModBusData<RemoteControlPartTwo>>() {}.type
        return getObject(context, "remoteControlPartTwo.json", type)
    }

    fun getSystemInfoOne(context: Context): ModBusData<RemoteControlPartTwo> {
        val type = object : TypeToken<ModBusData<RemoteControlPartTwo>>() {}.type
        return getObject(context, "systemInfoOne.json", type)
    }

    fun getSystemInfoTwo(context: Context): ModBusData<SystemInfoTwo> {
        val type = object : TypeToken<ModBusData<SystemInfoTwo>>() {}.type
        return getObject(context, "systemInfoTwo.json", type)
    }

    fun getTimeSharingElectricity(context: Context): ModBusData<RemoteControlPartOne> {
        val type = object : TypeToken<ModBusData<RemoteControlPartOne>>() {}.type
        // Asset names are case-sensitive, so this file and TimingInflation.json must keep their
        // leading capital letters.
        return getObject(context, "TimeSharingElectricity.json", type)
    }

    fun getTimingInflation(context: Context): ModBusData<RemoteControlPartOne> {
        val type = object : TypeToken<ModBusData<RemoteControlPartOne>>() {}.type
        return getObject(context, "TimingInflation.json", type)
    }

    fun getVoltageProtect(context: Context): ModBusData<BaseConfig> {
        val type = object : TypeToken<ModBusData<BaseConfig>>() {}.type
        return getObject(context, "voltageProtect.json", type)
    }

    /**
     * fault.json is parsed straight into FaultData without a ModBusData wrapper, so its top-level
     * JSON must match FaultData itself.
     */
    fun getFault(context: Context): FaultData {
        val type = object : TypeToken<FaultData>() {}.type
        return getObject(context, "fault.json", type)
    }


    fun getPvTotalPower(context: Context): ModBusData<BasicConfigOne> {
        val type = object : TypeToken<ModBusData<BasicConfigOne>>() {}.type
        return getObject(context, "pvTotalPower.json", type)
    }


    fun getPidInfo(context: Context): ModBusData<RemoteControlPartOne> {
        val type = object : TypeToken<ModBusData<RemoteControlPartOne>>() {}.type
        return getObject(context, "pid.json", type)
    }

    fun getPullArcInfo(context: Context): ModBusData<BasicConfigOne> {
        val type = object : TypeToken<ModBusData<BasicConfigOne>>() {}.type
        return getObject(context, "pullArcInfo.json", type)
    }

    fun getArcinfo(context: Context): ModBusData<BasicConfigOne> {
        val type = object : TypeToken<ModBusData<BasicConfigOne>>() {}.type
        return getObject(context, "arcinfo.json", type)
    }

    // Uses the saved device model list when present, otherwise the bundled asset.
    fun getDeviceModel(context: Context): ModBusData<BaseSimpleConfig> {
        val deviceModelInfo : SharedPreferences = context.getSharedPreferences(DEVICE_INFO_FILE,Context.MODE_PRIVATE)
        // The "" default makes a missing key behave exactly like an empty saved value: both take
        // the asset branch below.
        val deviceModelJsonStr = deviceModelInfo.getString(DEVICE_INFO_KEY,"")
        return if (deviceModelJsonStr == null || deviceModelJsonStr.isEmpty()){
            val type = object : TypeToken<ModBusData<BaseSimpleConfig>>() {}.type
            // The bundled asset holds a whole ModBusData object, unlike the saved value, which is
            // a bare list.
            getObject(context, "deviceModel.json", type)
        } else {
            // The saved string is read as a JSON array of BaseSimpleConfig and then wrapped with
            // the one-argument ModBusData constructor. If the saved text is malformed, Gson throws
            // instead of falling back to the asset.
            val type = object : TypeToken<ArrayList<BaseSimpleConfig>>() {}.type
            val deviceList:ArrayList<BaseSimpleConfig> = fromJson(deviceModelJsonStr,type)
            return ModBusData(deviceList)
        }
    }

    fun getJson(context: Context, fileName: String): String {
        val sb = StringBuilder()
        try {
            // The file name is a path relative to the app's assets root, and the text is decoded
            // as UTF-8.
            val br = BufferedReader(InputStreamReader(context.assets.open(fileName), "utf-8"))
            var line = br.readLine()
            // readLine strips line terminators and each line is appended with no separator, so the
            // file becomes one line. JSON parses the same either way, because a raw line break can
            // only be whitespace between tokens.
            while (line != null) {
                sb.append(line)
                line = br.readLine()
            }
            br.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return sb.toString()
    }

    /**
     * A new Gson is made on each call. T is unchecked: the caller's declared type must match the
     * runtime Type, or a ClassCastException appears later where the result is used.
     */
    fun <T> fromJson(json: String, type: Type): T = Gson().fromJson(json, type)

    /**
     * Reads the asset and parses it on every call, with no caching, so repeated calls repeat the
     * file I/O and the parsing.
     */
    fun <T> getObject(context: Context, fileName: String, type: Type): T =
        fromJson(getJson(context, fileName), type)


    fun getPCUPartOneInfo(context: Context): ModBusData<InfoBean> {
        val type = object : TypeToken<ModBusData<InfoBean>>() {}.type
        return getObject(context, "pcuPartOne.json", type)
    }

    fun getBDUInfo(context: Context): ModBusData<InfoBean> {
        val type = object : TypeToken<ModBusData<InfoBean>>() {}.type
        return getObject(context, "bduInfo.json", type)

    }

    fun getBMSInfo(context: Context): ModBusData<BmsInfoBean> {
        val type = object : TypeToken<ModBusData<BmsInfoBean>>() {}.type
        return getObject(context, "bmsInfo.json", type)
    }

    fun getCoreConfig(context: Context): ModBusData<CoreConfig> {
        val type = object : TypeToken<ModBusData<CoreConfig>>() {}.type
        return getObject(context, "coreFunction.json", type)
    }


    fun getOffGridModeInfo(context: Context): ModBusData<BasicConfigOne> {
        val type = object : TypeToken<ModBusData<BasicConfigOne>>() {}.type
        return getObject(context, "offGridMode.json", type)
    }

    fun getItalianTest(context: Context): ModBusData<InfoBean> {
        val type = object : TypeToken<ModBusData<InfoBean>>() {}.type
        return getObject(context, "ItalianTest.json", type)
    }

    fun getInternalInfo(context: Context): ModBusData<InfoBean> {
        val type = object : TypeToken<ModBusData<InfoBean>>() {}.type
        return getObject(context, "internalInfo.json", type)
    }

    fun getPLCInfo(context: Context): ModBusData<PLCInfoBean> {
        val type = object : TypeToken<ModBusData<PLCInfoBean>>() {}.type
        return getObject(context, "PLCInfo.json", type)
    }

    /**
     * Stores the text that getDeviceModel later parses as an array of BaseSimpleConfig, so it must
     * be a JSON array in that shape.
     */
    fun saveLatestDeviceModel(context: Context, jsonStr: String){
        // The literal "error" and an empty string are both skipped, which keeps any previously
        // saved list in place.
        if (jsonStr != "error" && jsonStr.length > 0){
            jsonStr.replace("id","deviceId",false)
            val deviceModelInfo = context.getSharedPreferences(DEVICE_INFO_FILE,Context.MODE_PRIVATE)
            // commit writes synchronously, so the calling thread waits for the disk write. Its
            // boolean result is ignored.
            deviceModelInfo.edit().putString(DEVICE_INFO_KEY,jsonStr).commit()
        }
    }

    /**
     * Builds 25 entries: five groups for i = 1 to 5, each with five entries in a fixed order. For
     * i = 2, the keys are RemoteDebug_Control2, RemoteDebug_Address2_PartOne,
     * RemoteDebug_Address2, RemoteDebug_Scale2 and RemoteDebug_Type2.
     */
    fun getRemoteControlInfo(): ModBusData<RemoteControlPartTwo> {
        val dataList = ArrayList<RemoteControlPartTwo>()
        for (i in 1..5){
            // The constructor sets accuracy and dataType, and apply then sets the key and marks
            // the entry enabled with 1.
            val remoteControl = RemoteControlPartTwo(accuracy = "1.0", dataType = "U16").apply {
                key = "RemoteDebug_Control${i}"
                enable = 1
            }
            // The two address entries of each group are the only U32 ones; the control, scale and
            // type entries are U16.
            val remoteAddressOne = RemoteControlPartTwo(accuracy = "1.0", dataType = "U32").apply {
                key = "RemoteDebug_Address${i}_PartOne"
                enable = 1
            }
            val remoteAddressTwo = RemoteControlPartTwo(accuracy = "1.0", dataType = "U32").apply {
                key = "RemoteDebug_Address${i}"
                enable = 1
            }
            val remoteScale = RemoteControlPartTwo(accuracy = "1.0", dataType = "U16").apply {
                key = "RemoteDebug_Scale${i}"
                enable = 1
            }
            val remoteType = RemoteControlPartTwo(accuracy = "1.0", dataType = "U16").apply {
                key = "RemoteDebug_Type${i}"
                enable = 1
            }
            // The add order fixes each entry's position in the list. For example, entry 7 (index
            // 6) is RemoteDebug_Address2_PartOne.
            dataList.add(remoteControl)
            dataList.add(remoteAddressOne)
            dataList.add(remoteAddressTwo)
            dataList.add(remoteScale)
            dataList.add(remoteType)
        }
        // Both code-built lists pass DataType.NO_MASK, which the asset-based lists do not set
        // here.
        return ModBusData(dataList, DataType.NO_MASK)
    }

    /**
     * Builds 60 entries, RemoteDebug_Result1 to RemoteDebug_Result60, in ascending order.
     */
    fun getRemoteDebugResult(): ModBusData<RemoteControlPartTwo> {
        val dataList = ArrayList<RemoteControlPartTwo>()
        for (i in 1..60){
            // Results are I16 where the inputs above are U16 or U32, so each result is given a
            // signed 16-bit type.
            val remoteDebugResult = RemoteControlPartTwo(accuracy = "1.0", dataType = "I16").apply {
                key = "RemoteDebug_Result${i}"
                enable = 1
            }
            dataList.add(remoteDebugResult)
        }
        return ModBusData(dataList, DataType.NO_MASK)
    }


    /**
     * The first confluence getter reads confluenceInfo.json, with no "One" suffix, while the
     * second reads confluenceInfoTwo.json. Both use InfoBean elements.
     */
    fun getConfluenceInfoOne(context: Context): ModBusData<InfoBean> {
        val type = object : TypeToken<ModBusData<InfoBean>>() {}.type
        return getObject(context, "confluenceInfo.json", type)

    }

    fun getConfluenceInfoTwo(context: Context): ModBusData<InfoBean> {
        val type = object : TypeToken<ModBusData<InfoBean>>() {}.type
        return getObject(context, "confluenceInfoTwo.json", type)
    }
}
