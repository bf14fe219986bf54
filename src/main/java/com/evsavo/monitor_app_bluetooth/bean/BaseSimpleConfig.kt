/*
 * Holds one setting per device as a key, a description and a mutable value.
 */
package com.evsavo.monitor_app_bluetooth.bean

data class BaseSimpleConfig(
  val deviceId: String,
  val desc: String,
  val key: String,
  var value: String
)
