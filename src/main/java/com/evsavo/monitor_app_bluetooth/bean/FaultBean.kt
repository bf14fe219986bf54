/*
 * Pairs an integer code with its description; defaults are 0 and empty.
 */
package com.evsavo.monitor_app_bluetooth.bean

data class FaultBean(val code: Int = 0, val desc: String = "")
