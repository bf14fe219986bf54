/*
 * Answers a read with confluence info two: after isSuccess(callback) accepts the ResultBean,
 * BaseSetting parses it with the module's React context, and code, message and result reach the
 * callback.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.bean.ResultBean

class GetConfluenceInfoTwoCallback(private val callback: Callback, private val module: ModBusModule): (ResultBean) -> Unit {
    override fun invoke(it: ResultBean) {
        if (it.isSuccess(callback)) {
            // This differs from GetConfluenceInfoCallback only in calling getConfluenceInfoTwo;
            // both depend on the module exposing reactContext.
            val confluenceInfoTwo = BaseSetting().getConfluenceInfoTwo(
                module.reactContext,
                it
            )
            callback.invoke(it.code, it.message, confluenceInfoTwo)
        }
    }
}
