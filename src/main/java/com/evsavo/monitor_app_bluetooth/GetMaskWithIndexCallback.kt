/*
 * Reads the mask at the given index from a successful response's data and hands code, message and
 * mask to a Kotlin lambda instead of the React callback.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.bean.ResultBean

class GetMaskWithIndexCallback(
    private val callback: Callback,
    private val index: Int,
    private val result: (Int, String?, Int) -> Unit,
): (ResultBean)-> Unit {

    override fun invoke(it: ResultBean) {
        if (it.isSuccess(callback)) {
            val maskForIndex = BaseSetting().getMaskForIndex(it.data, index)
            // Here the React callback is used only by isSuccess; on success the Int mask reaches
            // the caller solely through result.
            result (it.code, it.message, maskForIndex)
        }
    }
}
