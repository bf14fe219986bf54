// Stands in for the FastBle BLE client library (not served by Maven Central); written from its callers.
package com.evsavo.monitor_app_bluetooth.fastble.callback

import android.bluetooth.BluetoothGatt
import com.evsavo.monitor_app_bluetooth.fastble.data.BleDevice
import com.evsavo.monitor_app_bluetooth.fastble.exception.BleException

abstract class BleGattCallback {
    abstract fun onStartConnect()

    abstract fun onConnectFail(bleDevice: BleDevice?, exception: BleException?)

    /**
     * gatt is null: outside Android no BluetoothGatt can be built; the services come from
     * BleManager.getBluetoothGattServices.
     */
    abstract fun onConnectSuccess(bleDevice: BleDevice?, gatt: BluetoothGatt?, status: Int)

    abstract fun onDisConnected(isActiveDisConnected: Boolean, device: BleDevice?, gatt: BluetoothGatt?, status: Int)
}
