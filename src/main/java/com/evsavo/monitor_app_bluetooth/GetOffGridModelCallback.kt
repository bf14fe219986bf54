/*
 * On success, builds off-grid mode info from the ResultBean with BaseSetting and the module's
 * React context, writes it to the info log, and then returns code, message and info to the
 * callback.
 */
package com.evsavo.monitor_app_bluetooth

import android.util.Log
import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.toLogString

class GetOffGridModelCallback(private val callback: Callback, private val module: ModBusModule):
    (ResultBean)->Unit {

    override fun invoke(it: ResultBean) {
        if (it.isSuccess(callback)){
            // The object is built once, and that same instance feeds both toLogString for the log
            // line and the callback, so the log shows exactly what JavaScript receives.
            val offGridModeInfo = BaseSetting().getOffGridModeInfo(module.reactContext, it)
            // Logged before sending.
            Log.i("getOffGridModeInfo","..."+offGridModeInfo.toLogString())
            callback.invoke(it.code, it.message, offGridModeInfo)
        }
    }
}
