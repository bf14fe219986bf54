package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.WritableMap
import com.evsavo.monitor_app_bluetooth.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil

class GetProtocolSettingsCallback(private val callback: Callback, private val map: WritableMap): (ResultBean)-> Unit {
    override fun invoke(it: ResultBean) {
        if (it.isSuccess(callback)) {
            // Same shape as GetCtVariableCallback: it.data!![0] throws on null or empty data, and
            // the given map is filled and sent.
            callback.invoke(
                it.code,
                it.message,
                map
                    .apply { putInt("value", ParseUtil.hexStringToDecimal(it.data!![0])) },
            )
        }
    }
}
