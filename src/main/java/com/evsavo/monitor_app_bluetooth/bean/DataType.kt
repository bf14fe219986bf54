/*
 * Names two kinds of data: those that include a mask and those without one.
 */
package com.evsavo.monitor_app_bluetooth.bean

enum class DataType {
  INCLUDE_MASK, NO_MASK
}
