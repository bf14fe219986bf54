// Stands in for the FastBle BLE client library (not served by Maven Central); written from its callers.
package com.evsavo.monitor_app_bluetooth.fastble.callback

import com.evsavo.monitor_app_bluetooth.fastble.exception.BleException

abstract class BleNotifyCallback {
    abstract fun onNotifySuccess()

    abstract fun onNotifyFailure(exception: BleException?)

    abstract fun onCharacteristicChanged(data: ByteArray?)
}
