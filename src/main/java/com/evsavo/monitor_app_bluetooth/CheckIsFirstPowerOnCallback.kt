/*
 * Answers a first-power-on read with the key "FirstTimeSetup_Flag" and register 0 turned into an
 * int.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil

class CheckIsFirstPowerOnCallback(private val callback: Callback) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        if (bean.isSuccess(callback)) {
            val map = Arguments.createMap()
            map.putString("key", "FirstTimeSetup_Flag")
            // Only register 0 is read; null or empty data throws here.
            map.putInt("value", ParseUtil.hexStringToDecimal(bean.data!![0]))
            callback.invoke(bean.code, bean.message, map)
        }
    }
}
