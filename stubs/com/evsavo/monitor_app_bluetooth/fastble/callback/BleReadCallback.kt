// Stands in for the FastBle BLE client library (not served by Maven Central); written from its callers.
package com.evsavo.monitor_app_bluetooth.fastble.callback

import com.evsavo.monitor_app_bluetooth.fastble.exception.BleException

abstract class BleReadCallback {
    abstract fun onReadSuccess(data: ByteArray?)

    abstract fun onReadFailure(exception: BleException)
}
