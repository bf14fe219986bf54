/*
 * Turns a successful response into history energy statistics via BaseSetting and forwards code,
 * message and the statistics to the React callback.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.bean.ResultBean

class GetHistoryElectricityCallback(private val callback: Callback): (ResultBean)-> Unit {
    override fun invoke(it: ResultBean) {
        if (it.isSuccess(callback)) {
            // Only it.data is parsed, so the statistics never depend on the response code or
            // message.
            val historyEnergyStatisticsInfo = BaseSetting().getHistoryEnergyStatisticsInfo(it.data)
            callback.invoke(it.code, it.message, historyEnergyStatisticsInfo)
        }
    }
}
