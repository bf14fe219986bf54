/*
 * After a successful response, only the code and message go to the React Native callback. On
 * failure, this method sends nothing itself.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.bean.ResultBean

//设置-故障录波触发
class SetFaultRecordWithTypeCallback(private val callback: Callback) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        if (bean.isSuccess(callback)) {
            callback.invoke(bean.code, bean.message)
        }
    }
}
