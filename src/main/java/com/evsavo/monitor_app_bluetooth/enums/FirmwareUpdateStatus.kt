/*
 * Maps each firmware update outcome to a numeric code and message. parseFirmwareUpdateResponse
 * picks one of these and copies its code into the ResultBean, and also its msg unless the type is
 * Success or Resumable.
 */
package com.evsavo.monitor_app_bluetooth.enums

/**
 * Outcomes of the firmware update steps. Error codes start at 20 so they don't meet the codes
 * BluetoothSource and parseResponse give (1-4, 13, 15, 16).
 */
enum class FirmwareUpdateStatus(val code: Int, val msg: String) {
    SFFirmwareCodeTypeSuccess(0, "成功"),
    /**
     * The parser keeps this type's own message: the eight payload chars after the status byte, or
     * empty.
     */
    SFFirmwareCodeTypeResumable(1, "可断点续传"),
    SFFirmwareCodeTypeCRCCheckFailure(20, "CRC校验失败"),
    /**
     * Set when a reply has under 16 chars. Code 34 below has the same text but comes from status 2
     * of a 1280 reply.
     */
    SFFirmwareCodeTypeLengthFailure(21, "数据长度错误"),
    SFFirmwareCodeTypeContentNull(22, "固件内容为空"),
    SFFirmwareCodeTypeMCUNotMatch(23, "MCU型号不匹配"),
    SFFirmwareCodeTypeLackOfMethodError(24, "缺少固件分包"),
    SFFirmwareCodeTypeSystemBusyError(25, "系统忙"),
    SFFirmwareCodeTypeFlashError(26, "Flash错误"),
    SFFirmwareCodeTypeFirmwareNameError(27, "固件名称错误"),
    SFFirmwareCodeTypeFileSizeError(28, "文件大小错误"),
    SFFirmwareCodeTypeDeviceTypeError(29, "设备类型错误"),
    SFFirmwareCodeTypeBatTypeError(30, "电池类型错误"),
    SFFirmwareCodeTypePVOrGRIDError(31, "光伏或电网错误"),
    SFFirmwareCodeTypeBatAddressError(32, "电池地址错误"),
    SFFirmwareCodeTypeOffetAddressError(33, "偏移地址错误"),
    SFFirmwareCodeTypeDataLengthError(34, "数据长度错误"),
    SFFirmwareCodeTypeFileSaveError(35, "文件保存错误"),
    SFFirmwareCodeTypeFileIdentifierError(36, "文件标识错误"),
    SFFirmwareCodeTypeFileCheckError(37, "文件校验错误"),
    SFFirmwareCodeTypeNonLocalChipTypeError(38, "非本机芯片类型")
}
