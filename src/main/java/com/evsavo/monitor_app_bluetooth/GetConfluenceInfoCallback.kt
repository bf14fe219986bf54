/*
 * Answers a read with confluence info one: when isSuccess(callback) holds, BaseSetting parses the
 * ResultBean with the module's React context, and the result goes back with code and message.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.bean.ResultBean

class GetConfluenceInfoCallback(private val callback: Callback, private val module: ModBusModule): (ResultBean) -> Unit {
    override fun invoke(it: ResultBean) {
        if (it.isSuccess(callback)) {
            // BaseSetting gets the whole ResultBean here, not only its data, and a fresh
            // BaseSetting is created for every response.
            val confluenceInfoOne = BaseSetting().getConfluenceInfoOne(
                module.reactContext,
                it
            )
            callback.invoke(it.code, it.message, confluenceInfoOne)
        }
    }

}
