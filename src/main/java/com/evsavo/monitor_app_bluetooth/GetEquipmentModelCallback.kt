package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.LocalJsonUtils
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil
import com.evsavo.monitor_app_bluetooth.utils.beanToMap

/**
 * The model whose deviceId is the model code, the first register after the block's mask; no model
 * matches a code that the model list does not hold.
 */
class GetEquipmentModelCallback(private val callback: Callback, private val module: ModBusModule) : (ResultBean) -> Unit {
    override fun invoke(it: ResultBean) {
        if (it.isSuccess(callback)) {
            val code = ParseUtil.hexStringToDecimal(it.data?.getOrNull(4)).toString()
            val model = LocalJsonUtils.instance.getDeviceModel(module.reactContext).list.firstOrNull { m -> m.deviceId == code }
            callback.invoke(it.code, it.message, model?.let { m -> beanToMap(m) })
        }
    }
}
