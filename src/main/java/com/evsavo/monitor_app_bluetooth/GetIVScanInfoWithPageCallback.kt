package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil

/**
 * A page of the IV curve: count points of voltage and current (0.1 V, 0.01 A), one register each;
 * a point's index counts on from the pages before.
 */
class GetIVScanInfoWithPageCallback(private val callback: Callback, private val page: Int, private val count: Int) : (ResultBean) -> Unit {
    override fun invoke(it: ResultBean) {
        if (it.isSuccess(callback)) {
            val array = Arguments.createArray()
            for (i in 0 until minOf(count, (it.data?.size ?: 0) / 2)) {
                val point = Arguments.createMap()
                point.putInt("index", (page - 1) * count + i)
                point.putDouble("voltage", ParseUtil.hexStringToDecimal(it.data!![i * 2]) / 10.0)
                point.putDouble("current", ParseUtil.hexStringToDecimal(it.data!![i * 2 + 1]) / 100.0)
                array.pushMap(point)
            }
            callback.invoke(it.code, it.message, array)
        }
    }
}
