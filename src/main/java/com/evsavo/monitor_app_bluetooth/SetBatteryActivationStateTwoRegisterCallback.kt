/*
 * Every response's code, message and raw data go straight to the React Native callback. There is
 * no success check, so failures are forwarded too.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.bean.ResultBean

//设置激活状态
class SetBatteryActivationStateTwoRegisterCallback(private val callback: Callback) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        callback.invoke(bean.code, bean.message, bean.data)
    }
}
