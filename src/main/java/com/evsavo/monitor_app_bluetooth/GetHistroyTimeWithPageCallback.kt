package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.LocalJsonUtils
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil
import com.evsavo.monitor_app_bluetooth.utils.zeroPadding

/**
 * A page of the event history: ten events of four registers (fault code, then year - 2000 and
 * month, day and hour, minute and second, a byte each). Code n is entry (n - 1) % 16 of list
 * fault((n - 1) / 16 + 1) in fault.json; empty slots (code 0) end the page.
 */
class GetHistroyTimeWithPageCallback(private val callback: Callback, private val module: ModBusModule) : (ResultBean) -> Unit {
    override fun invoke(it: ResultBean) {
        if (it.isSuccess(callback)) {
            val faults = LocalJsonUtils.instance.getFault(module.reactContext).faultArray
            val array = Arguments.createArray()
            for (event in (it.data ?: arrayOf()).toList().chunked(4)) {
                val code = ParseUtil.hexStringToDecimal(event[0])
                if (code == 0 || event.size < 4) break
                val time = event.drop(1).joinToString("") { r -> r ?: "0000" }.chunked(2).map { b -> ParseUtil.hexStringToDecimal(b).zeroPadding(2) }
                val map = Arguments.createMap()
                map.putInt("code", code)
                map.putString("desc", faults.getOrNull((code - 1) / 16)?.get("fault${(code - 1) / 16 + 1}")?.getOrNull((code - 1) % 16)?.desc ?: "")
                map.putString("time", "20${time[0]}-${time[1]}-${time[2]} ${time[3]}:${time[4]}:${time[5]}")
                array.pushMap(map)
            }
            callback.invoke(it.code, it.message, array)
        }
    }
}
