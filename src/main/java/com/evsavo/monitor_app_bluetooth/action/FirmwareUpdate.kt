/*
 * Runs a Bluetooth firmware update as a chain of callbacks. The steps are a handshake, parsing the
 * image's trailing info block and splitting the image into packages, a version query that compares
 * the device's MCU code with the image's, a download notice, sending every package, and a final
 * check. Each instruction is the start mark, then a CRC computed over the command, then the
 * command, written through BluetoothSource. Every step result goes to React Native as an
 * "SFFirmwareUpdate" event whose mark names the step. The steps share fields that are reset,
 * filled and read in that order, so they must not be reordered.
 */
package com.evsavo.monitor_app_bluetooth.action

import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.evsavo.monitor_app_bluetooth.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.enums.FirmwareUpdateStatus
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.CRCUtils
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil
import com.evsavo.monitor_app_bluetooth.utils.dataWithReverse
import com.evsavo.monitor_app_bluetooth.utils.hexHigh
import com.evsavo.monitor_app_bluetooth.utils.hexLow
import com.evsavo.monitor_app_bluetooth.utils.sendEvent
import com.evsavo.monitor_app_bluetooth.utils.zeroPadding
import com.evsavo.monitor_app_bluetooth.utils.zeroPaddingEnd
import java.math.BigInteger

/**
 * One instance holds one run's state; a new run resets only the fields cleared in
 * sharkHandWithComplete, while size, subcontractSize, KFirmwareStartOffsetAddress and
 * resumableAddress keep their last values until overwritten.
 */
class FirmwareUpdate(val reactContext: ReactApplicationContext) {

    val TAG = "FirmwareUpdate"

    // 固件更新起始符
    val KFirmwareUpdateMark = "4745"

    // 握手命令
    val KFirmwareUpdateSharkHand = "0000"

    // 获取固件版本号
    val KFirmwareUpdateGetFirmwareVersion = "1000"

    // 固件下载通知
    val KFirmwareUpdateFirmwareDownload = "1100"

    // 固件下发
    val KFirmwareUpdateDistribute = "1200"

    // 检查固件命令
    val KFirmwareUpdateCheck = "1300"

    /**
     * Device address of the first package; the 64 KiB default (65536) is replaced by the offset
     * read from the image in getBinInfoWithData.
     */
    var KFirmwareStartOffsetAddress: Long = 1024L * 64

    /**
     * Package size in bytes; the image is split into subcontractSize * 2 hex characters per
     * package, and distribution addresses advance by this amount per package.
     */
    var subcontractSize = 256

    /**
     * Image size parsed from the info block; the download instruction converts it with toString
     * before hex encoding.
     */
    var size: BigInteger? = BigInteger.ZERO

    var projName = ""

    var projNameHex = ""

    var firewareVersion = ""

    var firewareVersionHex = ""

    var firewareCRC32Hex = ""

    var belongType = ""

    var cmdVersion = ""

    var mcuType = ""

    /**
     * MCU code read from the image, compared against the code the device returns from the version
     * query.
     */
    var mcuCodeName = ""

    /**
     * Filled from the message when the download notice answers with the Resumable code.
     */
    var resumableAddress = ""

    /**
     * Step in progress: 1 handshake, 2 version query, 3 download notice, 4 package distribution, 5
     * check.
     */
    var currentOp = 0

    /**
     * Device address of the package being sent; set one package below the start address so the
     * increment before each send lands on the right address.
     */
    var startOffsetAddress = 0L

    /**
     * Image split into hex chunks; cleared by the handshake, filled by getBinInfoWithData and
     * consumed in order by the distribution step.
     */
    val packges: MutableList<String> = mutableListOf()

    /**
     * Entry point: content is the whole image as hex text, type goes into the version query,
     * download notice and every event, and immediately is passed on to the final check.
     */
    fun startFirmwareUpdateWithContent(content: String, type: Int, immediately: Boolean) {
        Log.i(TAG, "startFirmwareUpdateWithContent..." + content);

        // Empty content is reported under the sharkHand mark with the ContentNull status, and no
        // Bluetooth write is made.
        if (content == "") {
            this.sharkHandComplete(
                FirmwareUpdateStatus.SFFirmwareCodeTypeContentNull.code,
                FirmwareUpdateStatus.SFFirmwareCodeTypeContentNull.msg,
                type,
                ""
            )
            return
        }

        this.sharkHandWithComplete { code: Int, message: String, data: Array<String>? ->

            Log.i(TAG, "握手 code = $code, message = $message")

            // The handshake result is reported whether it succeeded or not; sharkHandWithComplete
            // always passes null data, so the event's data is null.
            this.sharkHandComplete(
                code, message, type,
                data?.reduce { acc, str -> acc + str }
            )

            // Every later step needs a successful handshake; any other code ends the chain after
            // the event above.
            if (code == FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code) {
                // This must be set before getBinInfoWithData, because that method splits the
                // content by subcontractSize. The message is the size the reply reported, already
                // rounded to 1024, 512 or 256 in decimal.
                this.subcontractSize = if (message.isNotEmpty()) message.toInt() else 256

                // Runs synchronously before the version query is written, so mcuCodeName and
                // packges are already filled when the device's reply is compared.
                this.getBinInfoWithData(content) { size: String,
                                                   cmdVersion: String,
                                                   belongType: String,
                                                   firewareVersion: String,
                                                   modelMCU: String,
                                                   buildDate: String,
                                                   projName: String,
                                                   firewareCRC32Hex: String ->
                    // 通知固件文件信息
                    val params = Arguments.createMap()
                    // The event keys differ from the field names: "version" carries cmdVersion and
                    // "productId" carries the trimmed serial-number text.
                    params.putString("size", size)
                    params.putString("version", cmdVersion)
                    params.putString("belongModel", belongType)
                    params.putString("firmwareVersion", firewareVersion)
                    params.putString("cpuModel", modelMCU)
                    params.putString("creationTime", buildDate)
                    params.putString("productId", projName)
                    params.putString("firewareCRC32Hex", firewareCRC32Hex)
                    // Emitted before the device is queried, so the UI gets the file info even when
                    // the MCU check later fails.
                    this.reactContext.sendEvent("SFFirmwareBinInfo", params)
                }

                this.getFirmwareVersionWithComplete(type) { code: Int, message: String, data: Array<String>? ->
                    if (code == FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code) {
                        // The device's trimmed MCU code must equal the code read from the image;
                        // on a mismatch MCUNotMatch is reported and nothing more is sent.
                        if (this.mcuCodeName != message) {
                            // cpu型号不对,终止升级,直接返回
                            Log.i(
                                TAG,
                                "查询固件版本 code = ${FirmwareUpdateStatus.SFFirmwareCodeTypeMCUNotMatch} message=$message data = $data"
                            )

                            this.sendMessage(
                                FirmwareUpdateStatus.SFFirmwareCodeTypeMCUNotMatch.code,
                                FirmwareUpdateStatus.SFFirmwareCodeTypeMCUNotMatch.msg, type,
                                "queryFirmware", ""
                            )
                        } else {
                            // cpu信息一致 继续
                            Log.i(TAG, "查询固件版本 code = $code msg = $message data = $data")

                            this.sendMessage(
                                code, message, type, "queryFirmware", data?.reduce { acc, str -> acc + str })

                            // Only after a matching MCU is the download notice sent; its result is
                            // always reported under startFirmwareDownload.
                            this.startFirmwareDownloadWithComplete(type) { code: Int, message: String, data: Array<String>? ->
                                Log.i(TAG, "开始固件下载 code = $code msg = $message data = $data")

                                this.sendMessage(
                                    code,
                                    message,
                                    type,
                                    "startFirmwareDownload",
                                    data?.reduce { acc, str -> acc + str },
                                )

                                // Only Success continues to distribution; Resumable just records
                                // the address in its message, and any other code ends the chain
                                // after the event.
                                if (code == FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code) {
                                    this.startFirmwareDistributionWithcomplete { code: Int, message: String, data: Array<String>? ->
                                        Log.i(TAG, "固件下发 code = $code msg = $message data = $data")

                                        this.sendMessage(
                                            code, message, type, "distributeFirmware",
                                            data?.reduce { acc, str -> acc + str })

                                        // The check runs only when every package was acknowledged;
                                        // a distribution failure ends the chain after the
                                        // distributeFirmware event.
                                        if (code == FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code) {

                                            this.checkFirmwareWithComplete(immediately) { code: Int, message: String, data: Array<String>? ->
                                                Log.i(TAG, "checkFirmware:$code $message")
                                                val params = Arguments.createMap()
                                                // On success the completion code is 1 for type 0 and 2
                                                // for any other type.
                                                if (code == FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code) {
                                                    params.putInt("code", if (type == 0) 1 else 2)
                                                    params.putString("msg", FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.msg)
                                                } else {
                                                    params.putInt("code", code)
                                                    params.putString("msg", message)
                                                }
                                                // The checkFirmware event carries the raw code,
                                                // while the completion event below carries the
                                                // mapped 1 or 2 on success.
                                                this.sendMessage(code, message, type, "checkFirmware", data?.reduce { acc, str -> acc + str })
                                                // 通知 完成
                                                this.reactContext.sendEvent("SFFirmwareUpdateComplete", params)
                                            }
                                        }
                                    }
                                } else if (code == FirmwareUpdateStatus.SFFirmwareCodeTypeResumable.code) {
                                    // 有上次升级的固件信息,记录恢复地址
                                    this.resumableAddress = message
                                }
                            }
                        }
                    } else {
                        // A failed version query is reported with null data and ends the chain.
                        this.sendMessage(code, message, type, "queryFirmware", null)
                    }
                }
            }
        }
    }

    /**
     * Clears the parsed image fields and packages before writing, so getBinInfoWithData refills
     * them and a second run does not append to the previous run's packages. The callback always
     * gets null data.
     */
    fun sharkHandWithComplete(callback: (code: Int, message: String, data: Array<String>?) -> Unit) {

        this.currentOp = 1
        this.firewareCRC32Hex = ""
        this.projName = ""
        this.firewareVersion = ""
        this.mcuCodeName = ""
        this.packges.clear()

        BluetoothSource.instance.write(
            this.getSharkHandInstruction(),
            5000,
            true
        ) { result: ResultBean ->
            if (result.isSuccess()) {
                // The message carries the package size that the device accepts.
                callback(
                    FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code,
                    result.message,
                    null
                )
            } else {
                callback(result.code, result.message, null)
            }
        }
    }

    /**
     * Frame layout used by every builder: mark, then the CRC of the command code plus payload,
     * then the command code plus payload; the mark itself is not covered by the CRC.
     */
    fun getSharkHandInstruction(): String {

        var command = this.KFirmwareUpdateSharkHand + "040001" + "1e0401"

        var result = CRCUtils.calculateCRC(command);

        var instruction = this.KFirmwareUpdateMark + result + this.KFirmwareUpdateSharkHand + "040001" + "1e0401"

        return instruction;
    }

    /**
     * type is appended as decimal text after "01000", so type 1 gives the command "1000010001"
     * before the mark and CRC are added.
     */
    fun getFirmwareVersion(type: Int): String {

        val command = this.KFirmwareUpdateGetFirmwareVersion + "01000" + type.toString();

        val result = CRCUtils.calculateCRC(command)

        var instruction =
            this.KFirmwareUpdateMark + result + this.KFirmwareUpdateGetFirmwareVersion + "01000" + type.toString();

        return instruction
    }

    fun getFirmwareVersionWithComplete(type: Int, callback: (code: Int, message: String, data: Array<String>?) -> Unit) {

        this.currentOp = 2

        BluetoothSource.instance.write(
            this.getFirmwareVersion(type),
            5000,
            true
        ) { result: ResultBean ->
            if (result.isSuccess()) {
                // The first element of the reply data is required; a success result without data
                // throws here.
                val data = result.data!![0]!!
                Log.i(TAG, "getFirmwareVersionWithComplete...$data")

                // MCU 代号, 低位在前
                val model = data.substring(14, 18)
                // The two MCU bytes at characters 14 to 18 arrive low byte first and are swapped
                // before the ASCII conversion, so "4241" becomes "4142".
                var mcuCodeName =
                    ParseUtil.hexToASCII(model.substring(2, 4) + model.substring(0, 2))
                // A null or empty conversion becomes an empty code, which cannot equal a non-empty
                // code read from the image.
                if (mcuCodeName == null || mcuCodeName.isEmpty()) {
                    mcuCodeName = ""
                }

                // The message carries the MCU code that the caller compares, and the data carries
                // the raw reply for the event.
                callback(
                    FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code,
                    mcuCodeName.trim(),
                    arrayOf(data)
                )
            } else {
                callback(result.code, result.message, null)
            }
        }
    }

    /**
     * Reads the info block that starts 0x800 hex characters (1024 bytes) before the end of
     * content. All fields come from character offsets within its first 512 characters, and the
     * size comes from just before the block. It stores the fields later steps need, splits the
     * whole content into packges, then calls complete synchronously.
     */
    fun getBinInfoWithData(
        content: String,
        complete: (
            size: String,
            cmdVersion: String,
            belongType: String,
            firewareVersion: String,
            modelMCU: String,
            buildDate: String,
            projName: String,
            firewareCRC32Hex: String
        ) -> Unit
    ) {
        // Empty content yields eight empty strings, leaves the fields untouched and adds no
        // packages.
        if (content.isEmpty()) {
            complete("", "", "", "", "", "", "", "")
            return
        }

        val cRes = content.toCharArray()

        // The size is the 8 characters ending 8 characters before the info block, passed through
        // dataWithReverse before parsing.
        val sizeHex =
            cRes.concatToString(cRes.size - 0x800 - 0x10, cRes.size - 0x800 - 0x8).dataWithReverse()

        val size = ParseUtil.hexStringToLong(sizeHex)

        // 版本
        val cmdVersionHex =
            cRes.concatToString(cRes.size - 0x800, cRes.size - 0x800 + 512).substring(0, 2)

        // The first byte of the block, converted to decimal and zero-padded to three places,
        // becomes the "V"-prefixed command version.
        val cmdVersionLong = ParseUtil.hexStringToDecimal(cmdVersionHex).zeroPadding(3)

        var cmdVersion = "V$cmdVersionLong"

        // 固件类型
        var belongTypeHex =
            cRes.concatToString(cRes.size - 0x800, cRes.size - 0x800 + 512)
                .substring(250, 252)

        val belongTypeLong = ParseUtil.hexStringToDecimal(belongTypeHex)

        // Characters 250 to 252 select the type name; codes outside 0x01 to 0x0C give an empty
        // name.
        val belongType = this.getFirewareBelongNameWithCode(belongTypeLong)

        // 固件版本号
        val firewareVersionHex =
            cRes.concatToString(cRes.size - 0x800, cRes.size - 0x800 + 512)
                .substring(78, 118)

        val firewareVersion = ParseUtil.hexToASCII(firewareVersionHex)

        // MCU 型号
        val modelMCUHex =
            cRes.concatToString(cRes.size - 0x800, cRes.size - 0x800 + 512)
                .substring(18, 78)

        val modelMCU =
            ParseUtil.hexToASCII(modelMCUHex)

        // 构建日期
        val buildTimeHex =
            cRes.concatToString(cRes.size - 0x800, cRes.size - 0x800 + 512).substring(218, 242)

        var buildTime = ParseUtil.hexToASCII(buildTimeHex)

        // 起始偏移地址, 低位在前
        val startOffest = cRes.concatToString(cRes.size - 0x800, cRes.size - 0x800 + 512).substring(242, 250)

        val startOffestFirst = startOffest.substring(0, 4)
        val startOffestSecond = startOffest.substring(4, 8)

        // The 8-character offset is split into two 4-character halves and reassembled second half
        // first, each half as hexLow then hexHigh. The result replaces the 64 KiB default.
        this.KFirmwareStartOffsetAddress = ParseUtil.hexStringToLong(
            startOffestSecond.hexLow() +
                    startOffestSecond.hexHigh() +
                    startOffestFirst.hexLow() +
                    startOffestFirst.hexHigh()
        ).toLong()

        Log.i(TAG, "startOffest=$startOffest ${this.KFirmwareStartOffsetAddress}")

        // A missing build time becomes twelve zeros, so the date below reads "2000-00-00
        // 00:00:00"; a non-empty time shorter than 12 characters makes the substrings throw.
        if (buildTime == null || buildTime.isEmpty()) {
            buildTime = "000000000000"
        }

        val buildDate =
            "20" + buildTime.substring(0, 2) + "-" +
                    buildTime.substring(2, 4) + "-" +
                    buildTime.substring(4, 6) + " " +
                    buildTime.substring(6, 8) + ":" +
                    buildTime.substring(8, 10) + ":" +
                    buildTime.substring(10, 12)


        // 序列号
        var serialNumberHex =
            cRes.concatToString(cRes.size - 0x800, cRes.size - 0x800 + 512)
                .substring(158, 218)

        // The trimmed serial-number text is reported as productId and stored as projName for the
        // download instruction.
        serialNumberHex =
            ParseUtil.hexToASCII(serialNumberHex).trim()

        // 校验和
        val firewareCRC32Hex =
            cRes.concatToString(cRes.size - 0x800, cRes.size - 0x800 + 512)
                .substring(10, 18)


        // MCU 代号
        val firewareVersionFullHex =
            cRes.concatToString(cRes.size - 0x800, cRes.size - 0x800 + 512)
                .substring(252, 256)

        // Characters 252 to 256 hold the MCU code that startFirmwareUpdateWithContent compares
        // with the device's reply.
        val firewareVersionFull = ParseUtil.hexToASCII(firewareVersionFullHex).trim()

        // These stores are what the download, distribution and version comparison read, so they
        // must happen before those steps run.
        this.size = size
        this.firewareCRC32Hex = firewareCRC32Hex
        this.projName = serialNumberHex
        this.firewareVersion = firewareVersion
        this.mcuCodeName = firewareVersionFull

        // 按分包大小切分固件内容
        val packageSize = this.subcontractSize * 2
        for (i in 0 until cRes.size step packageSize) {
            val end = i + packageSize
            val temp = cRes.concatToString(i, if (end > cRes.size) cRes.size else end)
            packges.add(temp)
        }

        complete(
            size.toString(),
            cmdVersion,
            belongType,
            firewareVersion,
            modelMCU,
            buildDate,
            serialNumberHex,
            firewareCRC32Hex
        )
    }

    /**
     * Success is passed on with an empty message and null data; failures forward the
     * BluetoothSource code and message.
     */
    fun startFirmwareDownloadWithComplete(type: Int, callback: (code: Int, message: String, data: Array<String>?) -> Unit) {

        this.currentOp = 3

        BluetoothSource.instance.write(
            this.getStartFirmwareDownloadInstrucetion(type),
            15000,
            true
        ) { result: ResultBean ->
            if (result.isSuccess()) {
                callback(FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code, "", null)
            } else {
                callback(result.code, result.message, null)
            }
        }
    }

    /**
     * The payload after "3100" is the project name and the version, each as ASCII hex padded to 40
     * characters, then the 8-character reversed size, the 8-character CRC32 and "0" plus type. For
     * a single-digit type that is 98 hex characters.
     */
    fun getStartFirmwareDownloadInstrucetion(type: Int): String {

        val sizeHex = ParseUtil.longToHexString(this.size.toString())

        val sizeByte = sizeHex.zeroPadding(8).dataWithReverse()

        val projNameHex = ParseUtil.ASCIIToHex(this.projName).zeroPaddingEnd(40)

        val firewareVersionHex = ParseUtil.ASCIIToHex(this.firewareVersion).zeroPaddingEnd(40)

        val command = this.KFirmwareUpdateFirmwareDownload + "3100" +
                projNameHex +
                firewareVersionHex +
                sizeByte +
                firewareCRC32Hex +
                "0${type}"

        // The CRC covers the command code and payload, and the mark is prepended afterwards.
        val result = CRCUtils.calculateCRC(command)

        return this.KFirmwareUpdateMark + result + command
    }

    /**
     * Starts one package below the start address because getFirmwareDistribution adds
     * subcontractSize before each send. With 65536 and 256, package 0 goes to 65536 and package 1
     * to 65792.
     */
    fun startFirmwareDistributionWithcomplete(callback: (code: Int, message: String, data: Array<String>?) -> Unit) {
        currentOp = 4
        this.startOffsetAddress = this.KFirmwareStartOffsetAddress - this.subcontractSize
        Log.i(TAG, "startFirmwareDistributionWithcomplete...packages=${this.packges}")

        // No packages means getBinInfoWithData did not split anything, which is reported as
        // LackOfMethodError without writing.
        if (this.packges.isEmpty()) {
            callback(
                FirmwareUpdateStatus.SFFirmwareCodeTypeLackOfMethodError.code,
                FirmwareUpdateStatus.SFFirmwareCodeTypeLackOfMethodError.msg,
                null
            )
        } else {
            this.getFirmwareDistribution(this.packges, 0, callback)
        }
    }

    /**
     * Sends one package per call and recurses on success, so package n+1 starts only after package
     * n is acknowledged. The first failure stops the run and goes to the callback.
     */
    fun getFirmwareDistribution(
        list: List<String>,
        index: Int,
        callback: (code: Int, message: String, data: Array<String>?) -> Unit
    ) {
        this.currentOp = 4
        // The increment also runs on the final call where index equals the list size, just before
        // success is reported.
        this.startOffsetAddress += this.subcontractSize

        if (index == list.size) {
            callback(FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code, FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.msg, null)
        } else {
            val packge = list[index]
            firmwareDistributionSend(packge, 0) { code: Int, message: String, data: Array<String>? ->
                if (code == FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code) {
                    // 发送成功
                    getFirmwareDistribution(list, index + 1, callback)
                } else {
                    // 回调报错
                    callback(code, message, null)
                }
            }
        }
    }

    /**
     * Splits one package into slices of 440 hex characters (220 bytes). The first slice travels
     * with the header through write, and each later slice goes through writeNoCallBack, which
     * starts the next slice. The callback is reached only from the first write's result.
     */
    fun firmwareDistributionSend(
        content: String,
        index: Int,
        callback: (code: Int, message: String, data: Array<String>?) -> Unit
    ) {
        // Once index reaches the package length nothing more is written and the recursion ends.
        if (index < content.length) {
            val end = index + 440
            val command = content.substring(index, if (end > content.length) content.length else end)
            if (index == 0) {
                // The byte count after the length field covers CRC32, offset and size (12 bytes)
                // plus the package. A 512-character package gives 256 + 12 = 268.
                val dataLength = ParseUtil.decimalToHexString(content.length / 2 + 12)
                val dataLengthByte = dataLength.zeroPadding(4).dataWithReverse()
                Log.i(TAG, "firmwareDistributionSend...startOffsetAddress=${startOffsetAddress}")
                val offsetHex = ParseUtil.longToHexString(startOffsetAddress)
                // 低位在前
                val offsetByte = offsetHex.zeroPadding(8).dataWithReverse()
                Log.i(TAG, "firmwareDistributionSend...addressHex=${offsetByte}")
                // The package's byte count, padded to 8 hex characters and reversed like the
                // offset.
                val dataLengthHex = ParseUtil.decimalToHexString(content.length / 2)
                val firstPacsize = dataLengthHex.zeroPadding(8).dataWithReverse()
                val firstCommand = KFirmwareUpdateDistribute + dataLengthByte + firewareCRC32Hex + offsetByte + firstPacsize + command
                val title = KFirmwareUpdateDistribute + dataLengthByte + firewareCRC32Hex + offsetByte + firstPacsize + content
                // The CRC is computed over the header plus the whole package, although this frame
                // carries only the first slice, so it also covers bytes sent by the later writes.
                val result = CRCUtils.calculateCRC(title)
                val value = KFirmwareUpdateMark + result + firstCommand

                // Passed to write so that BluetoothSource can continue with the slice at index +
                // 440.
                val repeatFun: () -> Unit = { firmwareDistributionSend(content, index + 440, callback) }
                BluetoothSource.instance.write(value, 10000, true, 0, repeatFun) { result: ResultBean ->
                    if (result.isSuccess()) {
                        callback(FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code, FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.msg, null)
                    } else {
                        callback(result.code, result.message, null)
                    }
                }
            } else {
                BluetoothSource.instance.writeNoCallBack(command) {
                    firmwareDistributionSend(content, index + 440, callback)
                }
            }
        }
    }

    /**
     * The check writes the stored CRC32 and the immediately flag; success is mapped to the shared
     * Success code and message.
     */
    fun checkFirmwareWithComplete(immediately: Boolean, callback: (code: Int, message: String, data: Array<String>?) -> Unit) {
        currentOp = 5
        BluetoothSource.instance.write(
            this.getCheckFirmware(immediately),
            6000,
            true
        ) { result: ResultBean ->
            if (result.isSuccess()) {
                callback(FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code, FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.msg, null)
            } else {
                callback(result.code, result.message, null)
            }
        }
    }

    fun getCheckFirmware(immediately: Boolean): String {
        // immediately gives "00" and anything else "01", as the last byte of the check command.
        val boolean = if (immediately) "00" else "01"
        val command = this.KFirmwareUpdateCheck + "0a00" + this.firewareCRC32Hex + "0000000000" + boolean
        val result = CRCUtils.calculateCRC(command)
        val instruction = this.KFirmwareUpdateMark + result + command
        return instruction
    }

    /**
     * Maps the image's type code to the display name sent as belongModel; any unlisted code gives
     * an empty string.
     */
    fun getFirewareBelongNameWithCode(code: Int): String {
        when (code) {
            0x01 -> return "光伏ARM"
            0x02 -> return "光伏DSPM"
            0x03 -> return "光伏DSPS"
            0x04 -> return "FUSE"
            0x05 -> return "BMS"
            0x06 -> return "PCU"
            0x07 -> return "BDU"
            0x08 -> return "WIFI"
            0x09 -> return "蓝牙"
            0x0A -> return "AFCI"
            0x0B -> return "DCDC"
            0x0C -> return "MPPT"
            else -> return ""
        }
    }

    /**
     * Every step reports through this one event name; mark tells the steps apart, and data may be
     * null.
     */
    fun sendMessage(code: Int, msg: String, type: Int, mark: String, data: String?) {
        val params = Arguments.createMap()
        params.putInt("code", code)
        params.putString("msg", msg)
        params.putInt("type", type)
        params.putString("mark", mark)
        params.putString("data", data)
        this.reactContext.sendEvent("SFFirmwareUpdate", params)
    }

    /**
     * Handshake results, including the empty-content case, are reported under the sharkHand mark.
     */
    fun sharkHandComplete(code: Int, msg: String, type: Int, data: String?) {
        this.sendMessage(code, msg, type, "sharkHand", data)
    }

}
