/*
 * Pairs a description with a mutable string value, plus optional type, eName, accuracy and unit.
 */
package com.evsavo.monitor_app_bluetooth.bean

data class InfoBean(
  var type: String? = null,
  var eName: String? = "",
  var accuracy: Double = 0.0,
  var unit: String? = "",
  val desc: String,
  var value: String
) : BaseData()
