/*
 * On success, parses the ResultBean with BaseSetting.getRemoteDebugResult and hands code, message
 * and the parsed result to the callback; no React context is involved.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.bean.ResultBean

class GetFaultRecordDataCallback(private val callback: Callback): (ResultBean)-> Unit {

    override fun invoke(it: ResultBean) {
        if (it.isSuccess(callback)) {
            val remoteDebugResult = BaseSetting().getRemoteDebugResult(it)
            callback.invoke(it.code, it.message, remoteDebugResult)
        }
    }
}
