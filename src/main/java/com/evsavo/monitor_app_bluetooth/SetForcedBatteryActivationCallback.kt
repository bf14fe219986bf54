/*
 * Every response's code, message and raw data go to the React Native callback. There is no success
 * check, so failures pass through.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.bean.ResultBean

//强制电池激活
class SetForcedBatteryActivationCallback(private val callback: Callback) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        callback.invoke(bean.code, bean.message, bean.data)

    }
}
