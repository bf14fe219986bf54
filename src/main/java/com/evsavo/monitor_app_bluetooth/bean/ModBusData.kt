package com.evsavo.monitor_app_bluetooth.bean

/**
 * The fields of one register block in register order, one register each; a block with a mask
 * starts with four mask registers that have no entry.
 */
data class ModBusData<T>(
  val list: ArrayList<T> = arrayListOf(),
  val dataType: DataType = DataType.INCLUDE_MASK
)
