/*
 * Runs only when bean.isSuccess(callback) is true: BaseSetting builds a map from the response,
 * which goes to the React Native callback with the code and message.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.bean.ResultBean

//获取国家与版本号
class GetSafetyCountryAndVersionCallback(val callback: Callback) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        if (bean.isSuccess(callback)) {
            val map = BaseSetting().getSafetyVersionCountry(bean)
            callback.invoke(bean.code, bean.message, map)
        }
    }
}
