/*
 * Forwards the controls-word result's code and message to the React Native callback only after
 * bean.isSuccess(callback) returns true.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.bean.ResultBean

internal class SetRemoteDebuggerControlsWordCallback(private val callback: Callback) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        if (bean.isSuccess(callback)) {
            callback(bean.code, bean.message)
        }
    }
}
