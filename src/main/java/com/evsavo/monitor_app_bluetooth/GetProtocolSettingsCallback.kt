package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.WritableMap
import com.evsavo.monitor_app_bluetooth.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil

class GetProtocolSettingsCallback(private val callback: Callback, private val map: WritableMap): (ResultBean)-> Unit {
    override fun invoke(p1: ResultBean) {
        if (p1.isSuccess(callback)) {
            // Same shape as GetCtVariableCallback: p1.data!![0] throws on null or empty data, and
            // the given map is filled and sent.
            callback.invoke(
                p1.code,
                p1.message,
                map
                    .apply { putInt("value", ParseUtil.hexStringToDecimal(p1.data!![0])) },
            )
        }
    }
}
