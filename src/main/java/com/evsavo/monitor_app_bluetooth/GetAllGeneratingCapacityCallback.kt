/*
 * Turns a successful ResultBean into a generation total taken from its data, then passes code,
 * message and total to the React Native callback.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.bean.ResultBean

class GetAllGeneratingCapacityCallback(private val callback : Callback): (ResultBean)->Unit{

    override fun invoke(it: ResultBean) {
        if (it.isSuccess(callback)){
            val generationTotal = BaseSetting().getGenerationTotal(it.data)
            // When getGenerationTotal returns null, the callback is never invoked from here.
            generationTotal?.let { total -> callback.invoke(it.code, it.message, total) }
        }
    }
}
