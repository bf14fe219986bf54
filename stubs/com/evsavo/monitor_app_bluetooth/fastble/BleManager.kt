// Stands in for the FastBle BLE client library (not served by Maven Central); written from its callers.
package com.evsavo.monitor_app_bluetooth.fastble

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.evsavo.monitor_app_bluetooth.device.Inverter
import com.evsavo.monitor_app_bluetooth.fastble.callback.BleGattCallback
import com.evsavo.monitor_app_bluetooth.fastble.callback.BleNotifyCallback
import com.evsavo.monitor_app_bluetooth.fastble.callback.BleReadCallback
import com.evsavo.monitor_app_bluetooth.fastble.callback.BleScanCallback
import com.evsavo.monitor_app_bluetooth.fastble.callback.BleWriteCallback
import com.evsavo.monitor_app_bluetooth.fastble.data.BleDevice
import com.evsavo.monitor_app_bluetooth.fastble.exception.BleException
import com.evsavo.monitor_app_bluetooth.fastble.scan.BleScanRuleConfig

/**
 * The radio is replaced by the inverter stand-ins of Inverter.inRange. Every outcome is posted to
 * the main looper, as a BLE stack delivers its callbacks: a write's success first, then the
 * device's reply as notifications, each set as the notify characteristic's value before
 * onCharacteristicChanged.
 */
class BleManager private constructor() {

    companion object {
        private val manager = BleManager()

        fun getInstance() = manager
    }

    private class Connection(val inverter: Inverter, val device: BleDevice, val callback: BleGattCallback) {
        val service: BluetoothGattService = inverter.gattService()
        var notifyCallback: BleNotifyCallback? = null
        var notifyCharacteristic: BluetoothGattCharacteristic? = null
    }

    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private val connections = mutableMapOf<String, Connection>()
    private var connectOverTime = 10000L
    private var scanRule = BleScanRuleConfig.Builder().build()
    private var scanCallback: BleScanCallback? = null
    private val scanResults = mutableListOf<BleDevice>()
    private val scanFinish = Runnable {
        val callback = scanCallback
        scanCallback = null
        callback?.onScanFinished(scanResults.toList())
    }

    /**
     * Nothing to set up without a radio.
     */
    fun init(context: Context) {}

    /**
     * The flag is ignored; FastBle's enableLog switches its log printing on or off.
     */
    fun enableLog(enable: Boolean) = this

    fun setConnectOverTime(time: Long) = apply { connectOverTime = time }

    /**
     * The time is ignored and no read, write or notify here ever times out, unlike FastBle, which
     * fails an operation that gets no answer within the operate timeout.
     */
    fun setOperateTimeout(time: Long) = this

    fun initScanRule(config: BleScanRuleConfig) {
        scanRule = config
    }

    /**
     * Only the rule's scan timeout is used; the device-name, MAC and service-UUID filters a
     * FastBle scan rule can carry are not applied, so every device in Inverter.inRange is
     * reported.
     */
    fun scan(callback: BleScanCallback) {
        scanCallback = callback
        scanResults.clear()
        callback.onScanStarted(true)
        for (inverter in Inverter.inRange) {
            val device = BleDevice(inverter.name, inverter.mac, inverter.rssi)
            scanResults.add(device)
            handler.post { if (scanCallback === callback) callback.onScanning(device) }
        }
        handler.postDelayed(scanFinish, scanRule.scanTimeOut)
    }

    fun cancelScan() {
        handler.removeCallbacks(scanFinish)
        scanFinish.run()
    }

    fun isConnected(mac: String) = connections.containsKey(mac)

    /**
     * A MAC that no device in range has fails once the connect time is over.
     */
    fun connect(mac: String, callback: BleGattCallback) {
        callback.onStartConnect()
        val inverter = Inverter.inRange.firstOrNull { it.mac == mac }
        if (inverter == null) {
            handler.postDelayed({ callback.onConnectFail(BleDevice(null, mac, 0), BleException("连接超时")) }, connectOverTime)
            return
        }
        handler.post {
            val connection = Connection(inverter, BleDevice(inverter.name, mac, inverter.rssi), callback)
            connections[mac] = connection
            callback.onConnectSuccess(connection.device, null, 0)
        }
    }

    /**
     * The services of a connected device, the same objects on every call; empty when not connected.
     */
    fun getBluetoothGattServices(bleDevice: BleDevice?): List<BluetoothGattService> =
        connections[bleDevice?.mac]?.let { listOf(it.service) } ?: emptyList()

    fun disconnectAllDevice() {
        val all = connections.values.toList()
        connections.clear()
        all.forEach { handler.post { it.callback.onDisConnected(true, it.device, null, 0) } }
    }

    fun read(bleDevice: BleDevice?, serviceUuid: String?, characteristicUuid: String, callback: BleReadCallback) {
        val characteristic = find(bleDevice, serviceUuid, characteristicUuid)?.second
        handler.post {
            if (characteristic == null) callback.onReadFailure(BleException("特征值不存在"))
            else callback.onReadSuccess(characteristic.value)
        }
    }

    /**
     * The device takes the whole array in one write, so split changes nothing here.
     */
    fun write(
        bleDevice: BleDevice?, serviceUuid: String?, characteristicUuid: String,
        data: ByteArray, split: Boolean, callback: BleWriteCallback
    ) {
        val found = find(bleDevice, serviceUuid, characteristicUuid)
        handler.post {
            if (found == null) {
                callback.onWriteFailure(BleException("特征值不存在"))
                return@post
            }
            val connection = found.first
            callback.onWriteSuccess(1, 1, data)
            for (packet in connection.inverter.receive(data)) {
                handler.post {
                    val notifyCharacteristic = connection.notifyCharacteristic
                    if (connections[connection.device.mac] === connection && notifyCharacteristic != null) {
                        notifyCharacteristic.setValue(packet)
                        connection.notifyCallback?.onCharacteristicChanged(packet)
                    }
                }
            }
        }
    }

    fun notify(bleDevice: BleDevice?, serviceUuid: String?, characteristicUuid: String, callback: BleNotifyCallback) {
        val found = find(bleDevice, serviceUuid, characteristicUuid)
        found?.first?.notifyCallback = callback
        found?.first?.notifyCharacteristic = found?.second
        handler.post {
            if (found == null) callback.onNotifyFailure(BleException("特征值不存在"))
            else callback.onNotifySuccess()
        }
    }

    fun stopNotify(bleDevice: BleDevice?, serviceUuid: String?, characteristicUuid: String) {
        find(bleDevice, serviceUuid, characteristicUuid)?.first?.notifyCallback = null
    }

    private fun find(bleDevice: BleDevice?, serviceUuid: String?, characteristicUuid: String) =
        connections[bleDevice?.mac]?.let { connection ->
            connection.service.takeIf { it.uuid.toString().equals(serviceUuid, true) }
                ?.characteristics?.firstOrNull { it.uuid.toString().equals(characteristicUuid, true) }
                ?.let { connection to it }
        }
}
