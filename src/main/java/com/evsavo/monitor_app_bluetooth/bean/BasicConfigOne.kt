/*
 * Describes one numeric setting. Its limits and accuracy are strings that default to "0", and only
 * value and index can change.
 */
package com.evsavo.monitor_app_bluetooth.bean

data class BasicConfigOne(
  val accuracy: String = "0",
  val desc: String = "",
  val max: String = "0",
  val min: String = "0",
  val type: String = "",
  val unit: String = "",
  var value: Double,
  var index: Int = 0
) : BaseData()
