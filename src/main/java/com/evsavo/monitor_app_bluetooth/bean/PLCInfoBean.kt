/*
 * Has the same shape as InfoBean without eName: a description, a string value, and optional type,
 * accuracy and unit.
 */
package com.evsavo.monitor_app_bluetooth.bean

data class PLCInfoBean(
  var type: String? = null,
  var accuracy: Double = 0.0,
  var unit: String? = "",
  val desc: String,
  var value: String
) : BaseData()
