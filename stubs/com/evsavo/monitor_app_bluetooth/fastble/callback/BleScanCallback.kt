// Stands in for the FastBle BLE client library (not served by Maven Central); written from its callers.
package com.evsavo.monitor_app_bluetooth.fastble.callback

import com.evsavo.monitor_app_bluetooth.fastble.data.BleDevice

abstract class BleScanCallback {
    abstract fun onScanStarted(success: Boolean)

    abstract fun onScanning(bleDevice: BleDevice?)

    abstract fun onScanFinished(scanResultList: List<BleDevice>?)
}
