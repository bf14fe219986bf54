/*
 * Converts a successful ResultBean into BMS info through BaseSetting, using the module's React
 * context, and returns code, message and info to the callback.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.bean.ResultBean

class GetNewBmsPartOneCallback(private val callback: Callback, private val module: ModBusModule): (ResultBean) -> Unit {

    override fun invoke(it: ResultBean) {
        if (it.isSuccess(callback)) {
            // Passing 24 here instead of 16 is the only difference from GetBmsPartOneCallback.
            val bmsInfo = BaseSetting().getBMSInfo(module.reactContext, 24, it)
            callback.invoke(it.code, it.message, bmsInfo)
        }
    }
}
