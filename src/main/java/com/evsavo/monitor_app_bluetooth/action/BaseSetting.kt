package com.evsavo.monitor_app_bluetooth.action

import android.content.Context
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evsavo.monitor_app_bluetooth.RegisterAddress
import com.evsavo.monitor_app_bluetooth.bean.BaseConfig
import com.evsavo.monitor_app_bluetooth.bean.BaseData
import com.evsavo.monitor_app_bluetooth.bean.BasicConfigOne
import com.evsavo.monitor_app_bluetooth.bean.DataType
import com.evsavo.monitor_app_bluetooth.bean.ModBusData
import com.evsavo.monitor_app_bluetooth.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.LocalJsonUtils
import com.evsavo.monitor_app_bluetooth.utils.ModBusProtocol
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil
import com.evsavo.monitor_app_bluetooth.utils.beanToMap
import com.evsavo.monitor_app_bluetooth.utils.zeroPadding
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Turns a block's registers into the entries of its asset (parsers, get…) and the entries that
 * JavaScript sends back into the hex that ModBusModule writes (composers, set…).
 *
 * Every entry is one register. A block with a mask starts with four mask registers, so its first
 * entry sits at offset 4, and mask bit n (bit n % 16 of mask register n / 16) enables the field
 * at offset n. A 32-bit value is two entries: "X_PartOne" holds the high word and "X" the whole
 * value. ASCII entries hold the two characters of their register.
 */
class BaseSetting {

    /**
     * Insertion order matters: getSafetyAllData, setSafetyAllData and readSafetyRule all walk
     * these entries in this order, and a rule places block i at characters i × 256 to (i + 1) ×
     * 256, so reordering or inserting a block changes the rule format.
     */
    companion object {
        /** The safety rule: its blocks from 0800, 64 registers each, by their name in a rule. */
        val safetyBlocks = linkedMapOf(
            "powerOn" to RegisterAddress.connectWaitTime, "voltageProtect" to RegisterAddress.voltage_Config,
            "frequencyProtect" to RegisterAddress.frequencyConfig, "dciProtect" to RegisterAddress.dCI_Config,
            "powerUndervoltage" to RegisterAddress.remoteConfig, "overUnderFre" to RegisterAddress.frequencyDerateConfig,
            "reactivePower" to RegisterAddress.reactiveConfig, "lvrtConfig" to RegisterAddress.vRTConfig,
            "isLand" to RegisterAddress.islandConfig
        )
    }

    /**
     * Reads a named property from either shape an entry can take: a map key for plain JavaScript
     * maps, or a reflected field for Gson-built beans, searching the class and then each
     * superclass so inherited fields are found. It returns null when the name is absent, which
     * callers treat as unset.
     */
    private fun prop(entry: Any, name: String): Any? =
        if (entry is Map<*, *>) entry[name]
        else generateSequence<Class<*>>(entry.javaClass) { it.superclass }.flatMap { it.declaredFields.asSequence() }
            .firstOrNull { it.name == name }?.apply { isAccessible = true }?.get(entry)

    /**
     * The field type, taken from dataType, else from type, else U16; parse and compose branch on
     * I16, I32, the 32 suffix and ASCII.
     */
    private fun typeOf(entry: Any) = (prop(entry, "dataType") ?: prop(entry, "type")) as String? ?: "U16"

    /**
     * The scale of one register step, so for accuracy 0.1 a raw 2305 means 230.5. A missing,
     * unparseable or zero accuracy becomes 1, which also keeps the divide in compose from dividing
     * by zero.
     */
    private fun accuracyOf(entry: Any) =
        prop(entry, "accuracy")?.toString()?.toBigDecimalOrNull()?.takeIf { it.signum() != 0 } ?: BigDecimal.ONE

    /**
     * The entry's key, or empty when absent; the _PartOne pairing in compose matches on it.
     */
    private fun keyOf(entry: Any) = prop(entry, "key") as String? ?: ""

    /** Register offset of each entry: its index when set, else the one after the entry before. */
    private fun offsetsOf(entries: List<Any>, start: Int): IntArray {
        // An index of 0 or less counts as unset, so the offset runs on from the previous one: with
        // start 4 and indexes 0, 0, 10, 0 the offsets are 4, 5, 10, 11. Numbers from JavaScript
        // maps arrive as Double, hence the Number cast.
        var next = start
        return IntArray(entries.size) { i ->
            val index = (prop(entries[i], "index") as Number?)?.toInt() ?: 0
            (if (index > 0) index else next).also { next = it + 1 }
        }
    }

    /**
     * One register as a Long, so u32 can shift it left by 16 without overflowing an Int.
     */
    private fun register(data: Array<String?>, offset: Int) = ParseUtil.hexStringToDecimal(data[offset]).toLong()

    /** The unsigned 32-bit value of a high and a low register. */
    private fun u32(data: Array<String?>, high: Int, low: Int) = (register(data, high) shl 16) or register(data, low)

    /**
     * Fills the entries of block from result.data and returns them as maps. Only the first count
     * entries are visited, and the loop stops at the first offset past the data, so a short reply
     * yields a shorter array and null data yields an empty one. The entries of block are changed
     * in place before beanToMap copies them out.
     */
    private fun <T : BaseData> parse(block: ModBusData<T>, result: ResultBean, count: Int = block.list.size): WritableArray {
        val data = result.data ?: arrayOf()
        val hasMask = block.dataType == DataType.INCLUDE_MASK
        val entries = block.list
        // Mask blocks start their fields at offset 4, after the four mask registers.
        val offsets = offsetsOf(entries, if (hasMask) 4 else 0)
        val array = Arguments.createArray()
        for (i in 0 until minOf(count, entries.size)) {
            val bean = entries[i]
            val offset = offsets[i]
            // This is break rather than continue, so entries after the first out-of-range offset
            // are skipped even when their own index is lower.
            if (offset >= data.size) break
            val type = typeOf(bean)
            var raw = register(data, offset)
            // Sign-extends 16 bits, so register FFFF gives -1 for I16 and 65535 for any other
            // type.
            if (type == "I16") raw = raw.toShort().toLong()
            // A 32-bit field takes its high word from the entry just before it, which must be
            // keyed X_PartOne; with high 1 and low 2 it reads 65538, and I32 then sign-extends
            // from 32 bits. The _PartOne entry itself still gets only its high word.
            if (type.endsWith("32") && i > 0 && entries[i - 1].key == bean.key + "_PartOne") {
                raw = u32(data, offsets[i - 1], offset)
                if (type == "I32") raw = raw.toInt().toLong()
            }
            // For raw 2305 and accuracy 0.1 this is 230.5.
            val number = BigDecimal.valueOf(raw).multiply(accuracyOf(bean))
            // Without a mask, every field counts as enabled.
            bean.enable = if (hasMask) getMaskForIndex(data, offset) else 1
            // Writes back the offset actually used, so an entry placed by position gets its real
            // index; only a field declared on the bean's own class is looked at.
            bean.javaClass.declaredFields.firstOrNull { it.name == "index" }?.apply { isAccessible = true }?.setInt(bean, offset)
            // The bean's own class must declare value. A numeric field takes a double, an ASCII
            // field takes the register's characters, and any other string field takes a plain
            // decimal such as 230.5 or 100 rather than 230.50 or 1E+2.
            bean.javaClass.getDeclaredField("value").apply { isAccessible = true }.let {
                when {
                    it.type != String::class.java -> it.setDouble(bean, number.toDouble())
                    type == "ASCII" -> it.set(bean, ParseUtil.hexToASCII(data[offset]!!))
                    else -> it.set(bean, number.stripTrailingZeros().toPlainString())
                }
            }
            array.pushMap(beanToMap(bean))
        }
        return array
    }

    /**
     * The hex of count registers from offset from, where the first entry sits at offset start;
     * count defaults to the registers up to the last entry. Registers without an entry are 0.
     */
    private fun compose(entries: List<Any>, start: Int, from: Int, count: Int? = null): String {
        // Entries are placed by the same offsetsOf rule that parse uses, so a list read by a get…
        // method composes back onto the same registers.
        val offsets = offsetsOf(entries, start)
        // With no entries, last is from - 1, so size is 0 and the result is empty; if count is
        // given, the result is all zeros.
        val last = offsets.maxOrNull() ?: (from - 1)
        val size = count ?: (last + 1 - from)
        // Sized to cover every offset, so an entry lying outside the written window is still
        // computed, then dropped, instead of overflowing the array.
        val registers = LongArray(maxOf(from + size, last + 1))
        entries.forEachIndexed { i, entry ->
            val value = prop(entry, "value")?.toString() ?: return@forEachIndexed
            if (typeOf(entry) == "ASCII") {
                // Pads with NUL to two characters and keeps only the first two, so "A" becomes A
                // and NUL, and "ABC" becomes "AB".
                registers[offsets[i]] = ParseUtil.hexStringToDecimal(ParseUtil.ASCIIToHex(value.padEnd(2, '\u0000').take(2))).toLong()
            } else if (!keyOf(entry).endsWith("_PartOne")) {
                // Undoes the scaling with half-up rounding, so 230.54 at accuracy 0.1 gives 2305.
                // BigDecimal.divide without a rounding mode needs an exact quotient, which a power
                // of ten such as 0.1 or 0.01 always gives. _PartOne entries are skipped, because
                // their word comes from the whole value.
                val raw = BigDecimal(value).divide(accuracyOf(entry)).setScale(0, RoundingMode.HALF_UP).toLong()
                registers[offsets[i]] = raw and 0xFFFF
                // For a 32-bit pair the high word goes to the _PartOne entry's offset: 70000 is
                // 0x11170, so the low register gets 1170 and the high one 0001. A value of -1
                // gives FFFF in both, since shr keeps the sign before masking.
                if (i > 0 && keyOf(entries[i - 1]) == keyOf(entry) + "_PartOne") registers[offsets[i - 1]] = (raw shr 16) and 0xFFFF
            }
        }
        // Each register becomes four hex digits, so the string has 4 × size characters and a
        // 64-register block gives 256.
        return (from until from + size).joinToString("") { ParseUtil.decimalToHexString(registers[it]).zeroPadding(4) }
    }

    /**
     * Round-trips the JavaScript array through JSON so that Gson builds typed beans, whose fields
     * prop then reads by reflection.
     */
    private fun <T> entries(array: ReadableArray, token: TypeToken<List<T>>): List<Any> =
        Gson().fromJson<List<T>>(Gson().toJson(array.toArrayList()), token.type).map { it as Any }

    /**
     * Keeps the plain maps from ReadableArray.toArrayList, which prop reads by key.
     */
    private fun entries(array: ReadableArray): List<Any> = array.toArrayList().map { it as Any }

    /** 1 when mask bit index is set in the four mask registers of data, else 0. */
    fun getMaskForIndex(data: Array<String?>?, index: Int): Int =
        (ParseUtil.hexStringToDecimal(data?.getOrNull(index / 16)) shr (index % 16)) and 1

    /**
     * Each of these parses the full list of one block description from LocalJsonUtils. The reply
     * must come from reading that same block, because offsets are taken from the description, not
     * from the reply.
     */
    fun getPowerOnConfig(context: Context, result: ResultBean) = parse(LocalJsonUtils.instance.getPowerOn(context), result)
    fun getVoltageProtectConfig(context: Context, result: ResultBean) = parse(LocalJsonUtils.instance.getVoltageProtect(context), result)
    fun getFrequencyProtectConfig(context: Context, result: ResultBean) = parse(LocalJsonUtils.instance.getFrequencyProtect(context), result)
    fun getOvervoltageAndUnderload(context: Context, result: ResultBean) = parse(LocalJsonUtils.instance.getPowerUndervoltage(context), result)
    fun getOverFrequencyReduction(context: Context, result: ResultBean) = parse(LocalJsonUtils.instance.getOverUnderFre(context), result)
    fun getLVRTConfig(context: Context, result: ResultBean) = parse(LocalJsonUtils.instance.getLvrtConfig(context), result)
    fun getReactivePowerConfig(context: Context, result: ResultBean) = parse(LocalJsonUtils.instance.getReactivePower(context), result)
    fun getDCIProtectConfig(context: Context, result: ResultBean) = parse(LocalJsonUtils.instance.getDciProtect(context), result)
    fun getIsLandAndGFCIWithISOConfig(context: Context, result: ResultBean) = parse(LocalJsonUtils.instance.getIsLand(context), result)
    fun getBasicOneConfig(context: Context, result: ResultBean) = parse(LocalJsonUtils.instance.getBasicConfigOne(context), result)
    fun getBasicTwoConfig(context: Context, result: ResultBean) = parse(LocalJsonUtils.instance.getBasicConfigTwo(context), result)
    fun getBasicThreeConfig(context: Context, result: ResultBean) = parse(LocalJsonUtils.instance.getBasicConfigThree(context), result)
    fun getRemoteContolPartOne(context: Context, result: ResultBean) = parse(LocalJsonUtils.instance.getRemoteControlPartOne(context), result)
    fun getRemoteContolPartTwo(context: Context, result: ResultBean) = parse(LocalJsonUtils.instance.getRemoteControlPartTwo(context), result)
    fun getPowerControl(context: Context, result: ResultBean) = parse(LocalJsonUtils.instance.getPowerControl(context), result)
    fun getPidInfo(context: Context, result: ResultBean) = parse(LocalJsonUtils.instance.getPidInfo(context), result)
    fun getPVInput(context: Context, result: ResultBean) = parse(LocalJsonUtils.instance.getPvInput(context), result)
    fun getPVTotalPower(context: Context, result: ResultBean) = parse(LocalJsonUtils.instance.getPvTotalPower(context), result)
    fun getBatteryOne(context: Context, result: ResultBean) = parse(LocalJsonUtils.instance.getBatteryOne(context), result)
    fun getBatteryTwo(context: Context, result: ResultBean) = parse(LocalJsonUtils.instance.getBatteryTwo(context), result)
    fun getGridConnectedOutput(context: Context, result: ResultBean) = parse(LocalJsonUtils.instance.getGridConnectedOutput(context), result)
    fun getOffGridOutput(context: Context, result: ResultBean) = parse(LocalJsonUtils.instance.getOffGridOutput(context), result)
    fun getSystemInfoOneFilter(context: Context, result: ResultBean) = parse(LocalJsonUtils.instance.getSystemInfoOne(context), result)
    fun getSystemInfoTwoFilter(context: Context, result: ResultBean) = parse(LocalJsonUtils.instance.getSystemInfoTwo(context), result)
    fun getElectricQuantity(context: Context, result: ResultBean) = parse(LocalJsonUtils.instance.getElectricQuantity(context), result)
    fun getTimeingInflation(context: Context, result: ResultBean) = parse(LocalJsonUtils.instance.getTimingInflation(context), result)
    fun getTimingSharingElectricity(context: Context, result: ResultBean) = parse(LocalJsonUtils.instance.getTimeSharingElectricity(context), result)
    fun getPullArcInfo(context: Context, result: ResultBean) = parse(LocalJsonUtils.instance.getPullArcInfo(context), result)
    fun getAddressArcInfo(context: Context, result: ResultBean) = parse(LocalJsonUtils.instance.getArcinfo(context), result)
    fun getPCUPartOne(context: Context, result: ResultBean) = parse(LocalJsonUtils.instance.getPCUPartOneInfo(context), result)
    fun getBDUPartOne(context: Context, result: ResultBean) = parse(LocalJsonUtils.instance.getBDUInfo(context), result)
    fun getCoreConfig(context: Context, result: ResultBean) = parse(LocalJsonUtils.instance.getCoreConfig(context), result)
    fun getInternalInfo(context: Context, result: ResultBean) = parse(LocalJsonUtils.instance.getInternalInfo(context), result)
    fun getOffGridModeInfo(context: Context, result: ResultBean) = parse(LocalJsonUtils.instance.getOffGridModeInfo(context), result)
    fun getPLCInfo(context: Context, result: ResultBean) = parse(LocalJsonUtils.instance.getPLCInfo(context), result)
    fun getItalyAutoTestResult(context: Context, result: ResultBean) = parse(LocalJsonUtils.instance.getItalianTest(context), result)
    fun getConfluenceInfoOne(context: Context, result: ResultBean) = parse(LocalJsonUtils.instance.getConfluenceInfoOne(context), result)
    fun getConfluenceInfoTwo(context: Context, result: ResultBean) = parse(LocalJsonUtils.instance.getConfluenceInfoTwo(context), result)

    /** The first count fields of the BMS block. */
    fun getBMSInfo(context: Context, count: Int, result: ResultBean) = parse(LocalJsonUtils.instance.getBMSInfo(context), result, count)

    /**
     * Same as the ones above, except that this block description needs no context.
     */
    fun getRemoteControlInfo(result: ResultBean) = parse(LocalJsonUtils.instance.getRemoteControlInfo(), result)

    fun getRemoteDebugResult(result: ResultBean) = parse(LocalJsonUtils.instance.getRemoteDebugResult(), result)

    /** Country (high byte) and region (low byte) of the first register, version of the second. */
    fun getSafetyVersionCountry(result: ResultBean): WritableMap {
        // Example: a first register of 0102 gives country 1 and region 2.
        val countryRegion = ParseUtil.hexStringToDecimal(result.data?.getOrNull(0))
        return Arguments.createMap().apply {
            putInt("country", countryRegion shr 8)
            putInt("region", countryRegion and 0xFF)
            putInt("version", ParseUtil.hexStringToDecimal(result.data?.getOrNull(1)))
        }
    }

    /** The total energy in kWh: U32 at registers 18 and 19 of the factory block, 0.1 kWh each. */
    fun getGenerationTotal(data: Array<String?>?): Double? {
        // Fewer than 20 registers gives null instead of reading past the end. Example: registers
        // 0001 and 86A0 make 100000, which is 10000.0 kWh.
        if (data == null || data.size < 20) return null
        return BigDecimal.valueOf(u32(data, 18, 19)).multiply(BigDecimal("0.1")).toDouble()
    }

    /** The energy of each period that setElectricityBackYear asked for: U32 pairs, 0.1 kWh. */
    fun getHistoryEnergyStatisticsInfo(data: Array<String?>?): WritableArray {
        val array = Arguments.createArray()
        // Registers i × 2 and i × 2 + 1 make one value, and a trailing odd register is ignored.
        // Null data gives an empty array, so data!! is never reached with null.
        for (i in 0 until (data?.size ?: 0) / 2) {
            array.pushDouble(BigDecimal.valueOf(u32(data!!, i * 2, i * 2 + 1)).multiply(BigDecimal("0.1")).toDouble())
        }
        return array
    }

    /**
     * The protection blocks are composed from plain maps as a full 64-register block from offset
     * 0, with missing entries written as zeros.
     */
    fun setPowerOnConfigList(array: ReadableArray) = compose(entries(array), 0, 0, 64)
    fun setVoltageProtectConfigList(array: ReadableArray) = compose(entries(array), 0, 0, 64)
    fun setFrequencyProtectConfigList(array: ReadableArray) = compose(entries(array), 0, 0, 64)
    fun setOvervoltageAndUnderloadList(array: ReadableArray) = compose(entries(array), 0, 0, 64)
    fun setOverFrequencyReductionList(array: ReadableArray) = compose(entries(array), 0, 0, 64)
    fun setLVRTConfigList(array: ReadableArray) = compose(entries(array), 0, 0, 64)
    fun setReactivePowerConfigList(array: ReadableArray) = compose(entries(array), 0, 0, 64)
    fun setDCIProtectConfigList(array: ReadableArray) = compose(entries(array), 0, 0, 64)
    /**
     * Fields start at offset 4, after the mask, and are written only up to the last entry; the
     * mask registers are not part of the hex.
     */
    fun setBasicTwoConfigList(array: ReadableArray) = compose(entries(array, object : TypeToken<List<BasicConfigOne>>() {}), 4, 4)
    /**
     * Twelve registers, offsets 4 to 15.
     */
    fun setBasicThreeConfig(array: ReadableArray) = compose(entries(array, object : TypeToken<List<BasicConfigOne>>() {}), 4, 4, 12)
    /**
     * 64 registers counted from offset 4, which is offsets 4 to 67.
     */
    fun setRemoteControlPartTwo(array: ReadableArray) = compose(entries(array, RemoteControlInfoTypeToken()), 4, 4, 64)
    /**
     * Seven registers from offset 5, so the entry placed at offset 4 is composed but not written.
     */
    fun setPowerControl(array: ReadableArray) = compose(entries(array, object : TypeToken<List<BaseConfig>>() {}), 4, 5, 7)
    /**
     * Five registers, offsets 48 to 52; entries placed elsewhere are not written.
     */
    fun setPidInfo(array: ReadableArray) = compose(entries(array, object : TypeToken<List<BaseConfig>>() {}), 4, 48, 5)
    /**
     * Fifteen registers here and sixteen on the next line, both from offset 0.
     */
    fun setTimeingInflation(array: ReadableArray) = compose(entries(array, object : TypeToken<List<BaseConfig>>() {}), 0, 0, 15)
    fun setTimingSharingElectricity(array: ReadableArray) = compose(entries(array, object : TypeToken<List<BaseConfig>>() {}), 0, 0, 16)
    /**
     * Four registers, offsets 4 to 7.
     */
    fun setOffGridModel(array: ReadableArray) = compose(entries(array, OffGridModelTypeToken()), 4, 4, 4)
    /**
     * Twenty-five registers from offset 0.
     */
    fun setRemoteControlInfo(array: ReadableArray) = compose(entries(array, RemoteControlInfoTypeToken()), 0, 0, 25)

    /** Registers 4 to 11 of the core block; register 6 takes the three clear bits. */
    fun setCoreConfig(array: ReadableArray, clearBattery: Boolean, clearEvent: Boolean, clearAll: Boolean): String {
        // Eight registers from offset 4 make 32 hex characters.
        val hex = compose(entries(array, CoreConfigTypeToken()), 4, 4, 8)
        // Example: clearBattery and clearAll give 1 or 4, which is 5.
        val clear = (if (clearBattery) 1 else 0) or (if (clearEvent) 2 else 0) or (if (clearAll) 4 else 0)
        // Characters 8 to 11 are register 6, so the clear bits replace whatever the entries put
        // there; registers 4, 5 and 7 to 11 are kept.
        return hex.substring(0, 8) + clear.zeroPadding(4) + hex.substring(12)
    }

    /** The island block: two bit registers, then the three limits, padded to 64 registers. */
    fun setIsLandIsOK(
        isLand: Boolean, singIsLand: Boolean, gfciIsOK: Boolean, insulationIsOK: Boolean, groundingIsOK: Boolean,
        insulationProtectionValue: Int, isoLeakageCurrentLimit: Int, gfciLimit: Int
    ): String {
        // Example: isLand alone gives 1, and singIsLand alone gives 2.
        val island = (if (isLand) 1 else 0) or (if (singIsLand) 2 else 0)
        // All three checks true give 7.
        val protect = (if (gfciIsOK) 1 else 0) or (if (insulationIsOK) 2 else 0) or (if (groundingIsOK) 4 else 0)
        // Five registers are 20 characters; padEnd fills the rest with zeros up to 256, a full
        // 64-register block.
        return listOf(island, protect, insulationProtectionValue, isoLeakageCurrentLimit, gfciLimit)
            .joinToString("") { ParseUtil.decimalToHexString(it).zeroPadding(4) }.padEnd(256, '0')
    }

    /**
     * A rule's content is the hex of its blocks' registers from 0800, 64 registers a block in the
     * order of safetyBlocks; the answer maps each block's name to its entries.
     */
    fun getSafetyAllData(context: Context, content: String): WritableMap {
        val map = Arguments.createMap()
        safetyBlocks.keys.forEachIndexed { i, name ->
            if (content.length < (i + 1) * 256) return map
            // Each block becomes 64 four-character registers, the shape parse expects in
            // result.data.
            val result = ResultBean().apply { data = content.substring(i * 256, (i + 1) * 256).chunked(4).toTypedArray() }
            // The else branch handles isLand, the last key, so a block added to safetyBlocks
            // without its own branch would be parsed as the island block.
            map.putArray(name, when (name) {
                "powerOn" -> getPowerOnConfig(context, result)
                "voltageProtect" -> getVoltageProtectConfig(context, result)
                "frequencyProtect" -> getFrequencyProtectConfig(context, result)
                "dciProtect" -> getDCIProtectConfig(context, result)
                "powerUndervoltage" -> getOvervoltageAndUnderload(context, result)
                "overUnderFre" -> getOverFrequencyReduction(context, result)
                "reactivePower" -> getReactivePowerConfig(context, result)
                "lvrtConfig" -> getLVRTConfig(context, result)
                else -> getIsLandAndGFCIWithISOConfig(context, result)
            })
        }
        return map
    }

    /**
     * Writes each block of config (as getSafetyAllData gives it) to the device, one after the
     * other; the callback gets the first failure or, after the last block, success.
     */
    fun setSafetyAllData(context: ReactApplicationContext, config: ReadableMap, callback: Callback) {
        // Only blocks present in config are written, in safetyBlocks order; each becomes a full
        // 64-register write frame at its address, built from plain maps.
        val writes = safetyBlocks.filterKeys { config.hasKey(it) }.map { (name, address) ->
            ModBusProtocol().getCode(address, 64, compose(entries(config.getArray(name)!!), 0, 0, 64))
        }
        // With an empty config, writeAll reports success at once.
        writeAll(writes, 0, callback)
    }

    /**
     * Sends write index only after the reply to the previous write has passed isSuccess, so writes
     * go out strictly one after another. The callback is reached at most once on the success path.
     */
    private fun writeAll(writes: List<String>, index: Int, callback: Callback) {
        if (index == writes.size) {
            callback.invoke(0, "成功")
            return
        }
        BluetoothSource.instance.write(writes[index]) { result: ResultBean ->
            if (result.isSuccess(callback)) writeAll(writes, index + 1, callback)
        }
    }

    /** Reads the device's safety blocks; whole gives their hex as a rule, null on a failure. */
    fun readSafetyRule(whole: (String?) -> Unit, content: String = "") {
        // The number of blocks read so far is the content length over 256, which holds only if
        // each reply has 64 four-character registers. After two blocks, or 512 characters, index 2
        // reads the third address, frequencyConfig.
        val index = content.length / 256
        // Once all nine blocks are read, whole receives the full 2304-character rule.
        if (index == safetyBlocks.size) return whole(content)
        // Each step asks for 64 registers at the next address; on a failed reply, whole gets null
        // and no further block is read.
        BluetoothSource.instance.write(ModBusProtocol().getCode(safetyBlocks.values.elementAt(index), 64)) { result: ResultBean ->
            if (result.isSuccess()) readSafetyRule(whole, content + result.data!!.joinToString("")) else whole(null)
        }
    }
}
