/*
 * Drives the Bluetooth module through TestHost: adapter state events, scanning, connect,
 * disconnect and retry against the host's device, and location checks. Promise methods are read
 * through promised, callback methods through host.call, and asynchronous results are awaited with
 * host.idle, either on a condition or for a fixed time.
 */
package com.evsavo.monitor_app_bluetooth

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import com.evsavo.monitor_app_bluetooth.device.Inverter
import com.evsavo.monitor_app_bluetooth.fastble.BleManager
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BluetoothModuleTest {
    private val host = TestHost()
    private val ble get() = host.bluetooth

    private fun promised(method: (Promise) -> Unit): Any? {
        // "none" remains if the method neither resolves nor rejects; a rejection records only its
        // code.
        var value: Any? = "none"
        method(object : Promise {
            override fun resolve(value1: Any?) { value = value1 }
            override fun reject(code: String, message: String?) { value = code }
        })
        return value
    }

    /**
     * The third callback argument is a map whose value follows register 0x800A, as b3 sets it.
     */
    private fun firstPowerOn() = (host.call { host.modbus.checkIsFirstPowerOn(it) }[2] as ReadableMap).getInt("value")

    @Test
    fun b1AdapterStateAskedAndOnChange() {
        // Asking once emits a true SFBluetoothState event; the broadcast after disabling the
        // adapter emits the second one, false.
        ble.getBluetoothState()
        assertEquals(listOf(true), host.call { ble.getSystemBlueStatus(it) })
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        host.app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED))
        host.idle({ host.events.size == 2 })
        assertEquals(listOf("SFBluetoothState" to true, "SFBluetoothState" to false), host.events.map { it.first to (it.second as ReadableMap).getBoolean("state") })
        assertEquals(listOf(false), host.call { ble.getSystemBlueStatus(it) })
    }

    @Test
    fun b2ScanReportsNamedDevicesUntilCancelled() {
        ble.startBleScan()
        host.idle({ host.events.size >= 2 })
        ble.cancelBleScan()
        // Expected reports: only devices in Inverter.inRange with a non-empty name, in that order,
        // with name, mac and rssi under the keys the module emits.
        val named = Inverter.inRange.filter { !it.name.isNullOrEmpty() }.map { mapOf("deviceName" to it.name, "deviceUUID" to it.mac, "RSSI" to it.rssi) }
        assertEquals(named.map { "SFScanBlueDevice" to it }, host.events.map { it.first to (it.second as ReadableMap).toHashMap() })
        host.events.clear()
        ble.startBleScan()
        ble.cancelBleScan()
        // Cancelling right after starting must suppress every report; 50 ms of idling shows none
        // slips out.
        host.idle(millis = 50)
        assertEquals(0, host.events.size)
    }

    @Test
    fun b3ConnectDisconnectRetryReachDevice() {
        host.connect()
        host.device.registers[0x800A] = 1
        assertEquals(1, firstPowerOn())
        ble.cancelAllBleConnect()
        host.idle(millis = 50)
        assertFalse(BleManager.getInstance().isConnected(host.device.mac))
        // Once disconnected, the same read answers code 13 in the first callback argument.
        assertEquals(13, host.call { host.modbus.checkIsFirstPowerOn(it) }[0])
        ble.retryBleConnect()
        // Retry reconnects asynchronously, so the test idles until the manager sees the device
        // connected.
        host.idle({ BleManager.getInstance().isConnected(host.device.mac) })
        host.device.registers[0x800A] = 0
        assertEquals(0, firstPowerOn())
    }

    @Test
    fun b4LocationChecksAndSettings() {
        // GPS on, location permission granted, and SDK level 35 as this runtime reports it.
        assertEquals(listOf(true, true, 35), listOf(promised { ble.checkGPSIsOpen(it) }, promised { ble.checkLocationPermissions(it) }, promised { ble.getSdkLevel(it) }))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        host.context.currentActivity = activity
        // Depends on the current activity set just above, since the settings screen is started for
        // a result from it.
        ble.goLocationSettings()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun b4GpsOffAndNoPermissionAnswerFalse() {
        shadowOf(host.app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(host.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertEquals(listOf(false, false), listOf(promised { ble.checkGPSIsOpen(it) }, promised { ble.checkLocationPermissions(it) }))
    }
}
