/*
 * Turns every register of a successful read into an int, keeping their order, and passes code,
 * message and that array to the callback.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil

/**
 * The input type of each channel, in the order setupChanelWithChanelData writes them.
 */
class GetAllChannelCallback(private val callback: Callback) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        if (bean.isSuccess(callback)) {
            val array = Arguments.createArray()
            // Null data gives an empty array instead of an error.
            bean.data?.forEach { array.pushInt(ParseUtil.hexStringToDecimal(it)) }
            callback.invoke(bean.code, bean.message, array)
        }
    }
}
