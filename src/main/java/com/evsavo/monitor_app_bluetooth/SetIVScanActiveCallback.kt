/*
 * Every response's code and message go to the React Native callback, successful or not. The
 * response data is never sent.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.bean.ResultBean

//启动(关闭)IV扫描
class SetIVScanActiveCallback(private val callback: Callback) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        callback.invoke(bean.code, bean.message)
    }
}
