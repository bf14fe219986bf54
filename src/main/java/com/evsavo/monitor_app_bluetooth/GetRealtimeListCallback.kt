/*
 * Turns a successful read reply into fault entries: only when isSuccess(callback) is true does the
 * fault table's transformList run over the registers, and the callback gets code, message and its
 * result.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.LocalJsonUtils

/**
 * The faults whose bits are set in the system state block.
 */
class GetRealtimeListCallback(private val callback: Callback, private val module: ModBusModule) : (ResultBean) -> Unit {
    override fun invoke(it: ResultBean) {
        if (it.isSuccess(callback)) {
            // Null registers become empty strings, while null data passes null to transformList.
            val faults = LocalJsonUtils.instance.getFault(module.reactContext).transformList(it.data?.map { s -> s ?: "" }?.toTypedArray())
            callback.invoke(it.code, it.message, faults)
        }
    }
}
