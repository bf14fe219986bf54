package com.evsavo.monitor_app_bluetooth.bean

/**
 * One field of a register block: key names it, enable is its mask bit (1 when the block has no
 * mask).
 */
open class BaseData {
  var key: String = ""
  var enable: Int = 1
}
