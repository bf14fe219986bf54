package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.bean.ResultBean

/**
 * One flag per register offset of the block of that type: 1 where the device has the field.
 */
class GetAddressMaskWithTypeCallback(private val callback: Callback, private val type: Int) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        if (bean.isSuccess(callback)) {
            val array = Arguments.createArray()
            for (index in 0 until (bean.data?.size ?: 0) * 16) {
                array.pushInt(BaseSetting().getMaskForIndex(bean.data, index))
            }
            callback.invoke(bean.code, bean.message, array)
        }
    }
}
