/*
 * When isSuccess(callback) holds, parses the ResultBean into remote control info with BaseSetting
 * and sends code, message and that info to the callback, without any React context.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.bean.ResultBean

class GetRemoteDebuggerControlsWordCallback(private val callback: Callback) : (ResultBean) -> Unit {
    override fun invoke(it: ResultBean) {
        if (it.isSuccess(callback)) {
            val remoteControlInfo = BaseSetting().getRemoteControlInfo(it)
            callback.invoke(it.code, it.message, remoteControlInfo)
        }
    }
}
