/*
 * On success, writes the first data entry, converted by ParseUtil.hexStringToDecimal, into the
 * supplied map under "value" and sends code, message and that map to the callback.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.WritableMap
import com.evsavo.monitor_app_bluetooth.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil

class GetCtVariableCallback(private val callback: Callback, private val map: WritableMap): (ResultBean)-> Unit {
    override fun invoke(it: ResultBean) {
        if (it.isSuccess(callback)) {
            // The data must be non-null with at least one entry, and only index 0 is read; the
            // caller's map is mutated in place, so any earlier "value" is replaced.
            callback.invoke(
                it.code,
                it.message,
                map.apply { putInt("value", ParseUtil.hexStringToDecimal(it.data!![0])) }
            )
        }
    }
}
