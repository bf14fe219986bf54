package com.evsavo.monitor_app_bluetooth.bean

/**
 * A setting of a register block. dataType is U16, I16, U32 or I32; value is the register value
 * times accuracy; index, when not 0, is the field's register offset in its block.
 */
data class BaseConfig(
  var accuracy: String = "1",
  var dataType: String = "U16",
  var unit: String = "",
  var value: Double = 0.0,
  var index: Int = 0
) : BaseData()

typealias CoreConfig = BaseConfig
typealias IsLand = BaseConfig
typealias ReactivePower = BaseConfig
typealias RemoteControlPartOne = BaseConfig
typealias RemoteControlPartTwo = BaseConfig

/** Read-only information whose fields may be text (type ASCII). */
typealias SystemInfoTwo = InfoBean
typealias BmsInfoBean = InfoBean
