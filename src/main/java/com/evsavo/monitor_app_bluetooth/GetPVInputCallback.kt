/*
 * Hands a successful read to BaseSetting.getPVInput and returns code, message and its value
 * through the callback.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.bean.ResultBean

class GetPVInputCallback(private val callback: Callback, private val module: ModBusModule): (ResultBean)-> Unit {
    override fun invoke(it: ResultBean) {
        // Only a read that isSuccess accepts reaches the callback from here.
        if (it.isSuccess(callback)) {
            val pVInput = BaseSetting().getPVInput(module.reactContext, it)
            callback.invoke(it.code, it.message, pVInput)
        }
    }
}
