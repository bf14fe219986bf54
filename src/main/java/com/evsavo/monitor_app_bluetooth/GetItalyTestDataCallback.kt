/*
 * On success, builds the Italy auto-test result from the whole ResultBean with BaseSetting and the
 * module's React context, and passes code, message and result to the callback.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.bean.ResultBean

class GetItalyTestDataCallback(private val callback: Callback, private val module: ModBusModule): (ResultBean) -> Unit {
    override fun invoke(it: ResultBean) {
        if (it.isSuccess(callback)) {
            val italyAutoTestResult = BaseSetting().getItalyAutoTestResult(
                module.reactContext,
                it
            )
            callback.invoke(it.code, it.message, italyAutoTestResult)
        }
    }
}
