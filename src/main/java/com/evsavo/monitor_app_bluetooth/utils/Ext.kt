/*
 * Helpers for a React Native Bluetooth bridge that turn device replies, given as arrays of
 * hex-digit characters, into ResultBean values, plus padding, hex, rounding, logging, reflection
 * and event helpers. parseResponse handles ordinary read and error frames, and
 * parseFirmwareUpdateResponse checks a CRC before it maps a function code and status to a
 * FirmwareUpdateStatus. Both parsers read fixed character offsets and build a fresh ResultBean on
 * each call, so they share no state. The padding, reverse and address functions pass hex strings
 * to one another, and sendEvent and beanToMap carry results over to JavaScript.
 */
package com.evsavo.monitor_app_bluetooth.utils

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.evsavo.monitor_app_bluetooth.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.enums.FirmwareUpdateStatus
import java.math.BigDecimal

// 校验响应码
fun parseResponse(chars: CharArray): ResultBean {
    val resultBean = ResultBean()
    // Frames of 9 chars or fewer skip every branch and return the bean with its defaults
    // untouched. Non-hex digits at chars 4–5 make toInt(16) throw NumberFormatException.
    if (chars.size > 9) {
        // Chars 4–5 are one hex byte that means two things: in an error frame it is the error
        // code, and in a 03 frame it is the payload byte count.
        val parseInt = String(chars, 4, 2).toInt(16)
        if (chars[2] == '9' && chars[3] == '0') {
            /// 设备操作错误
            resultBean.code = parseInt
            resultBean.message = when (parseInt) {
                0x01 -> "非法功能"
                0x02 -> "非法数据地址"
                0x03 -> "非法数据值"
                0x04 -> "从设备故障"
                0x07 -> "从设备忙"
                else -> "未知错误"
            }
        } else {
            /// 成功
            resultBean.code = 0
            resultBean.message = "成功"
            // 03 请求
            if (chars[2] == '0' && chars[3] == '3') {
                val response = arrayOfNulls<String>(parseInt / 2)
                // The expected length is 6 header chars, then 2 hex chars per payload byte, then 4
                // trailing chars. A byte count of 4 gives 18 chars, and the 4-char registers at
                // offsets 6 and 10 fill a 2-slot array.
                val expectSize = 6 + parseInt * 2 + 4
                // 解析结果
                if (chars.size < expectSize) {
                    // A short frame is not an error here: MERGE_CODE tells the caller to append
                    // the next packet and parse again.
                    resultBean.code = BluetoothSource.MERGE_CODE
                    resultBean.message = "需要合并数据包"
                } else if (chars.size != expectSize) {
                    resultBean.code = 0x10
                    resultBean.message = "读取设备返回结果错误"
                } else {
                    for (i in 6 until 6 + parseInt * 2 step 4) {
                        response[(i - 6) / 4] = String(chars, i, 4)
                    }
                    resultBean.data = response
                }
            }
        }

    }
    return resultBean
}


// 校验响应码
fun parseFirmwareUpdateResponse(chars: CharArray): ResultBean {
    val resultBean = ResultBean()
    var type = FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess

    // Chars 4–7 carry the CRC, 8–11 the function code, 12–15 the length code, and every char from
    // 16 on is payload. A frame under 16 chars is reported as a length failure.
    if (chars.size >= 16) {
        val crcCode = "${chars[4]}${chars[5]}${chars[6]}${chars[7]}"
        val functionCode = "${chars[8]}${chars[9]}${chars[10]}${chars[11]}"
        val lengthCode = "${chars[12]}${chars[13]}${chars[14]}${chars[15]}"
        val dataStr = StringBuilder()
        for (index in 16 until chars.size) {
            dataStr.append(chars[index])
        }
        val checkCRCStr = "${functionCode}${lengthCode}${dataStr}"
        // CRC 校验
        val result = CRCUtils.calculateCRC(checkCRCStr)
        val suffixCode = chars.toList().drop(16)
        if (crcCode.lowercase() != result.lowercase()) {
            type = FirmwareUpdateStatus.SFFirmwareCodeTypeCRCCheckFailure
        } else {
            when (functionCode) {
                "0080" -> {
                    // Any payload length other than 8 leaves type as success and message unset, so
                    // no subpackage size is reported.
                    if (suffixCode.count() == 8) {
                        type = FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess
                        val sn =
                            "${suffixCode[4]}${suffixCode[5]}${suffixCode[2]}${suffixCode[3]}"
                        val subpackageSize = ParseUtil.hexStringToDecimal(sn)
                        // The reported size is rounded down to 1024, 512 or 256.
                        resultBean.message = if (1024 <= subpackageSize) {
                            "1024"
                        } else if (512 <= subpackageSize && subpackageSize < 1024) {
                            "512"
                        } else {
                            "256"
                        }
                    }
                }
                "1080" -> {
                    type = FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess
                    // The full payload string is returned as data, whatever the message parsing
                    // below produces.
                    resultBean.data = arrayOf(dataStr.toString())
                    // The first 32 payload chars are skipped and the rest is decoded as ASCII. A
                    // payload of 32 chars or fewer gives an empty message.
                    if (suffixCode.count() <= 32) {
                        resultBean.message = ""
                    } else {
                        val hexStr =
                            suffixCode.drop(32).map { it.toString() }.reduce { acc, s -> acc + s }
                        val message = ParseUtil.hexToASCII(hexStr)
                        resultBean.message = message.trim()
                    }
                }
                "1180" -> {
                    // A payload too short to hold a status byte is treated as a device type error,
                    // the same result the else branch gives for unknown status values.
                    if (suffixCode.count() < 2) {
                        type = FirmwareUpdateStatus.SFFirmwareCodeTypeDeviceTypeError
                    } else {
                        val sn = "${suffixCode[0]}${suffixCode[1]}"
                        when (ParseUtil.hexStringToDecimal(sn)) {
                            0 -> {
                                type = FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess
                            }
                            1 -> {
                                // Resumable counts as a non-failure, so the message set here
                                // survives the final overwrite at the end of the function.
                                type = FirmwareUpdateStatus.SFFirmwareCodeTypeResumable
                                // 已经存在
                                resultBean.message = if (suffixCode.count() < 10) {
                                    ""
                                } else {
                                    // 2-9
                                    "${suffixCode[2]}${suffixCode[3]}${suffixCode[4]}${suffixCode[5]}${suffixCode[6]}${suffixCode[7]}${suffixCode[8]}${suffixCode[9]}"
                                }
                            }
                            2 -> {
                                type = FirmwareUpdateStatus.SFFirmwareCodeTypeSystemBusyError
                            }
                            3 -> {
                                type = FirmwareUpdateStatus.SFFirmwareCodeTypeFlashError
                            }
                            4 -> {
                                type = FirmwareUpdateStatus.SFFirmwareCodeTypeFirmwareNameError
                            }
                            5 -> {
                                type = FirmwareUpdateStatus.SFFirmwareCodeTypeFileSizeError
                            }
                            6 -> {
                                type = FirmwareUpdateStatus.SFFirmwareCodeTypeDeviceTypeError
                            }
                            7 -> {
                                type = FirmwareUpdateStatus.SFFirmwareCodeTypeBatTypeError
                            }
                            8 -> {
                                type = FirmwareUpdateStatus.SFFirmwareCodeTypePVOrGRIDError
                            }
                            9 -> {
                                type = FirmwareUpdateStatus.SFFirmwareCodeTypeBatAddressError
                            }
                            else -> {
                                type = FirmwareUpdateStatus.SFFirmwareCodeTypeDeviceTypeError
                            }
                        }
                    }
                }
                "1280" -> {
                    // Both a missing status byte and an unknown status map to the file identifier
                    // error.
                    if (suffixCode.count() < 2) {
                        type = FirmwareUpdateStatus.SFFirmwareCodeTypeFileIdentifierError
                    } else {
                        val sn = "${suffixCode[0]}${suffixCode[1]}"
                        when (ParseUtil.hexStringToDecimal(sn)) {
                            0 -> {
                                type = FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess
                            }
                            1 -> {
                                type = FirmwareUpdateStatus.SFFirmwareCodeTypeOffetAddressError
                            }
                            2 -> {
                                type = FirmwareUpdateStatus.SFFirmwareCodeTypeDataLengthError
                            }
                            3 -> {
                                type = FirmwareUpdateStatus.SFFirmwareCodeTypeFileSaveError
                            }
                            else -> {
                                type = FirmwareUpdateStatus.SFFirmwareCodeTypeFileIdentifierError
                            }
                        }
                    }
                }
                "1380" -> {
                    if (suffixCode.count() < 2) {
                        type = FirmwareUpdateStatus.SFFirmwareCodeTypeFileIdentifierError
                    } else {
                        val sn = "${suffixCode[0]}${suffixCode[1]}"
                        when (ParseUtil.hexStringToDecimal(sn)) {
                            0 -> {
                                type = FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess
                            }
                            1 -> {
                                type = FirmwareUpdateStatus.SFFirmwareCodeTypeFileCheckError
                            }
                            2 -> {
                                type = FirmwareUpdateStatus.SFFirmwareCodeTypeFileIdentifierError
                            }
                            else -> {
                                // Any status above 2 is reported as a non-local chip type error,
                                // not a generic failure.
                                type = FirmwareUpdateStatus.SFFirmwareCodeTypeNonLocalChipTypeError
                            }
                        }
                    }
                }
                else -> {
                    // Function codes that are not listed pass as success with no data or message.
                    type = FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess
                }
            }
        }
    } else {
        type = FirmwareUpdateStatus.SFFirmwareCodeTypeLengthFailure
    }
    resultBean.code = type.code
    // Failure types replace the message with the enum's text. Success and resumable keep what
    // their branch stored: the subpackage size, decoded ASCII, or the resume chars.
    if (type != FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess && type != FirmwareUpdateStatus.SFFirmwareCodeTypeResumable) {
        resultBean.message = type.msg
    }
    return resultBean
}

// 补0
fun zeroPadding(num: String, len: Int): String {
    // Strings already at or above len are returned unchanged, never truncated. For example, "A"
    // with len 4 becomes "000A".
    val pad = len - num.length
    if (pad <= 0) {
        return num
    }
    val result = StringBuilder()
    for (i in 0 until pad) {
        result.append('0')
    }
    result.append(num)
    return result.toString()
}

// 补0 尾部
fun zeroPaddingEnd(num: String, len: Int): String {
    // Same rule as zeroPadding, but the zeros go after the text: "A" with len 4 becomes "A000".
    val pad = len - num.length
    if (pad <= 0) {
        return num
    }
    val result = StringBuilder()
    result.append(num)
    for (i in 0 until pad) {
        result.append('0')
    }
    return result.toString()
}


// 补0
fun zeroPadding(num: Int, len: Int) = zeroPadding(num.toString(), len)

/**
 * Extension functions compile to static methods with the same JVM signature as the top-level
 * overloads, so each needs its own JvmName to avoid a clash.
 */
@JvmName("zeroPaddingString") fun String.zeroPadding(len: Int) = zeroPadding(this, len)

@JvmName("zeroPaddingInt") fun Int.zeroPadding(len: Int) = zeroPadding(this, len)

@JvmName("zeroPaddingEndString") fun String.zeroPaddingEnd(len: Int) = zeroPaddingEnd(this, len)

fun sendEvent(reactContext: ReactApplicationContext, eventName: String, params: WritableMap?) {
    // Emits through the RCTDeviceEventEmitter JS module, so JavaScript listeners registered under
    // eventName receive params, which may be null.
    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        .emit(eventName, params)
}

@JvmName("sendEventFrom") fun ReactApplicationContext.sendEvent(eventName: String, params: WritableMap?) = sendEvent(this, eventName, params)


fun beanToMap(obj: Any): WritableNativeMap {
    val map = mutableMapOf<String, Any?>()
    // declaredFields includes private and static fields, and setting isAccessible lets field[obj]
    // read them.
    val fields = obj::class.java.declaredFields
    for (i in fields.indices) {
        val field = fields[i]
        field.isAccessible = true
        val name = field.name
        val value = field[obj]
        map[name] = value
    }
    // Only the direct superclass is read, not further ancestors. Its same-named fields go into the
    // map later and so replace the subclass values. The two shadow$ names are filtered out of the
    // map.
    val superFields =
        obj::class.java.superclass.declaredFields.filter { it.name != "shadow\$_klass_" && it.name != "shadow\$_monitor_" }
    for (i in superFields.indices) {
        val field = superFields[i]
        field.isAccessible = true
        val name = field.name
        val value = field[obj]
        map[name] = value
    }
    return Arguments.makeNativeMap(map)
}

// 十六进制数取高位
fun String.hexHigh() = if (this.length == 4) this.substring(0, 2) else this

// 十六进制数取低位
fun String.hexLow() = if (this.length == 4) this.substring(2) else this


/**
 * 四舍五入
 *
 * @param scale 小数点后的位数
 */
fun Double.round(scale: Int): Double {
    require(scale >= 0) { "The scale must be a positive integer or zero" }
    // BigDecimal(this) takes the exact binary value of the double. So 2.675, which is stored
    // slightly below 2.675, rounds to 2.67 at scale 2, not 2.68.
    return BigDecimal(this).setScale(scale, BigDecimal.ROUND_HALF_UP).toDouble()
}

fun WritableArray.toLogString(): String {
    val stringBuilder = StringBuilder()
    for (i in 0 until size()) {
        // Each element goes on its own line. Nested arrays and maps print through their toString,
        // and numbers are read as doubles, so 1 prints as "1.0".
        val data = when (getType(i)) {
            ReadableType.Array -> {
                getArray(i)!!
            }

            ReadableType.Boolean -> {
                getBoolean(i)
            }

            ReadableType.String -> {
                getString(i)
            }

            ReadableType.Map -> {
                getMap(i)!!
            }

            ReadableType.Number -> {
                getDouble(i)
            }

            else -> {
                "打印数据格式化失败"
            }
        }
        stringBuilder.append(data)
        stringBuilder.append("\n")
    }
    return stringBuilder.toString()
}

// 拿到小数点位数
fun Double.decimalPlaces(): Int {
    // Double.toString always writes at least one fractional digit, so 1.0 reports 1, not 0.
    val str = this.toString()
    return str.decimalPlaces()
}

fun Float.decimalPlaces(): Int {
    val str = this.toString()
    return str.decimalPlaces()

}

fun String.decimalPlaces(): Int {
    // Only the text between the first and second dot is counted: "3" gives 0 and "1.25" gives 2.
    val components = this.split(".")
    if (components.size <= 1) {
        return 0
    }
    return components[1].length
}


/// 逆转字符串
fun dataWithReverse(data: String): String {
    var reversedData = data
    // Swapping halves and recursing reverses 2-char units while the pieces stay multiples of 4.
    // "11223344" becomes "44332211", but a 12-char string only has its two 6-char halves swapped.
    // Empty strings and lengths not divisible by 4 are returned unchanged.
    if (data.isNotEmpty() && data.length % 4 == 0) {
        reversedData =
            dataWithReverse(data.substring(data.length / 2)) + dataWithReverse(
                data.substring(
                    0,
                    data.length / 2
                )
            )
    }
    return reversedData
}

@JvmName("dataWithReverseString") fun String.dataWithReverse() = dataWithReverse(this)

/// 计算地址偏移
fun calculateAddress(startAddress: String, skipCount: Int): String {
    // The start address is read as hex, skipCount is added in decimal, and the sum is written back
    // as hex and left-padded to 4 chars. A start of 0x00FF plus 1 gives 0100, and sums past 4 hex
    // digits keep their extra length.
    return zeroPadding(
        ParseUtil.decimalToHexString(ParseUtil.hexStringToDecimal(startAddress) + skipCount),
        4
    )
}

/**
 * JvmName keeps this extension from clashing on the JVM with the top-level
 * calculateAddress(String, Int).
 */
@JvmName("calculateAddressFrom") fun String.calculateAddress(skipCount: Int) = calculateAddress(this, skipCount)

// 扩展Boolean，转为int
fun Boolean.toInt(): Int {
    return if (this) 1 else 0
}
