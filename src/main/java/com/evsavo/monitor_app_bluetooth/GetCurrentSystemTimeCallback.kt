/*
 * Builds a map from year down to second out of the first six registers of a successful read and
 * returns it with code and message.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil

/**
 * The six time registers; the year is stored as an offset from 2000.
 */
class GetCurrentSystemTimeCallback(private val callback: Callback) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        if (bean.isSuccess(callback)) {
            val map = Arguments.createMap()
            // Key i takes register i; for example, register 0 read as 24 gives year 2024. Data
            // with fewer than six entries throws.
            listOf("year", "month", "day", "hour", "minute", "second").forEachIndexed { i, key ->
                map.putInt(key, ParseUtil.hexStringToDecimal(bean.data!![i]) + if (i == 0) 2000 else 0)
            }
            callback.invoke(bean.code, bean.message, map)
        }
    }
}
