/*
 * Sends every ResultBean's code and message to the React Native callback without first calling
 * isSuccess.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.bean.ResultBean

internal class SetProtocolCallback(private val callback: Callback) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        callback(bean.code, bean.message)
    }
}
