/*
 * Converts a successful ResultBean into BMS info through BaseSetting, using the module's React
 * context, and returns code, message and that info to the callback.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.bean.ResultBean

class GetBmsPartOneCallback(private val callback: Callback, private val module: ModBusModule): (ResultBean)-> Unit {

    override fun invoke(it: ResultBean) {
        if (it.isSuccess(callback)) {
            // This is the same flow as GetNewBmsPartOneCallback, except that it passes 16 where
            // that class passes 24.
            val bmsInfo = BaseSetting().getBMSInfo(module.reactContext, 16, it)
            callback.invoke(it.code, it.message, bmsInfo)
        }
    }
}
