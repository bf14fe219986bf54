/*
 * Turns the first three registers of a successful read into a map of ints and returns it with code
 * and message.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil

/**
 * The three registers that setParallelControl writes.
 */
class GetParallelControlCallback(private val callback: Callback) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        if (bean.isSuccess(callback)) {
            val map = Arguments.createMap()
            // Register 0 becomes "parallel", register 1 "slave" and register 2 "address"; null
            // data or fewer than three registers throws.
            listOf("parallel", "slave", "address").forEachIndexed { i, key ->
                map.putInt(key, ParseUtil.hexStringToDecimal(bean.data!![i]))
            }
            callback.invoke(bean.code, bean.message, map)
        }
    }
}
