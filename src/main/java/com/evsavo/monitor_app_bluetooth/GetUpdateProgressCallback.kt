/*
 * Reports local upgrade status after a successful response. The first data element becomes one
 * key/value map, which is converted to a bridge map and sent with the code and message.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil
import com.evsavo.monitor_app_bluetooth.utils.hexHigh
import com.evsavo.monitor_app_bluetooth.utils.hexLow

//本地升级查询
class GetUpdateProgressCallback(private val callback: Callback) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        if (bean.isSuccess(callback)) {
            val map = HashMap<String, Any>()
            // The value joins the decimal forms of data[0]'s hexHigh() and hexLow() with a hyphen.
            // For example, if those convert to 1 and 10, the value is "1-10". The double-bang
            // operators throw if data or its first element is null.
            val data =
                "${ParseUtil.hexStringToDecimal(bean.data!![0]!!.hexHigh())}-${ParseUtil.hexStringToDecimal(
                    bean.data!![0]!!.hexLow()
                )}"
            map["key"] = "Local_Upgrade_Status"
            map["value"] = data
            val param = Arguments.makeNativeMap(map)
            callback.invoke(bean.code, bean.message, param)
        }
    }
}
