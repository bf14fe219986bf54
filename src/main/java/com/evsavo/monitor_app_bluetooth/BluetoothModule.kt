/*
 * Exposes Bluetooth LE and location checks to React Native JavaScript as the native module
 * "SFBlueToothManager", built on the BleManager singleton. Results go back either through Callback
 * or Promise arguments or as "SFBluetoothState" and "SFScanBlueDevice" events sent with sendEvent.
 * A broadcast receiver is registered during construction and unregistered in invalidate. It pushes
 * adapter on/off changes as the same state event that getBluetoothState emits on demand.
 * Connecting records the requested address in lastUuid so that retryBleConnect can repeat it. A
 * successful connection hands the device and its matching GATT service to the shared
 * BluetoothSource instance.
 */
package com.evsavo.monitor_app_bluetooth

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.evsavo.monitor_app_bluetooth.fastble.BleManager
import com.evsavo.monitor_app_bluetooth.fastble.callback.BleGattCallback
import com.evsavo.monitor_app_bluetooth.fastble.callback.BleScanCallback
import com.evsavo.monitor_app_bluetooth.fastble.data.BleDevice
import com.evsavo.monitor_app_bluetooth.fastble.exception.BleException
import com.evsavo.monitor_app_bluetooth.fastble.scan.BleScanRuleConfig
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.sendEvent

class BluetoothModule(val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext), ActivityEventListener {
    private val TAG = "BluetoothModule"

    private val REQUEST_CODE_OPEN_GPS = 1110

    /**
     * Runs before mReceive and lastUuid are initialised, so it only touches the activity listener
     * and BleManager; receiver registration lives in the later init block.
     */
    init {
        reactContext.addActivityEventListener(this)
        this.initBluetoothManager()
    }

    /**
     * Service UUID compared case-insensitively against each discovered GATT service once a
     * connection succeeds.
     */
    private val UUID = "6E400001-B5A3-F393-E0A9-E50E24DCCA9E"

    /**
     * The name JavaScript uses to reach this module through NativeModules.
     */
    override fun getName(): String = "SFBlueToothManager"

    private fun initBluetoothManager() {
        BleManager.getInstance().init(reactContext)
        BleManager.getInstance()
            .enableLog(true)
            .setConnectOverTime(10000)
            .setOperateTimeout(5000)
    }

    override fun onActivityResult(
        activity: Activity?,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Only the request started by goLocationSettings is handled; returning from that settings
        // screen runs the GPS check again.
        if (requestCode == REQUEST_CODE_OPEN_GPS) {
            checkGPSIsOpen()
        }
    }

    override fun onNewIntent(intent: Intent?) {

    }

    /**
     * Sends the adapter state as an event rather than returning it, using the same payload as the
     * broadcast receiver, so JS can handle both with one listener.
     */
    @ReactMethod
    fun getBluetoothState() {
        var isOpen = BluetoothAdapter.getDefaultAdapter().isEnabled

        val params = Arguments.createMap()

        params.putBoolean("state", isOpen)
        params.putString("msg", if ( isOpen ) "蓝牙功能打开状态" else "蓝牙功能已关闭" )
        params.putString("event", "SFBluetoothState")

        sendEvent(reactContext, "SFBluetoothState", params)
    }

    /**
     * Callback form of the same query: JS receives a bare Boolean saying whether the adapter is
     * enabled.
     */
    @ReactMethod
    fun getSystemBlueStatus(callback: Callback) {
        callback.invoke(BluetoothAdapter.getDefaultAdapter().isEnabled)
    }

    /**
     * 蓝牙状态监听
     */
    private val mReceive: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                // Re-reads isEnabled from the default adapter rather than reading the intent's
                // extras.
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    val isOpen = BluetoothAdapter.getDefaultAdapter().isEnabled
                    val params = Arguments.createMap()
                    params.putBoolean("state", isOpen)
                    params.putString("msg", if ( isOpen ) "蓝牙功能打开状态" else "蓝牙功能已关闭" )
                    params.putString("event", "SFBluetoothState")
                    sendEvent(reactContext, "SFBluetoothState", params)
                }
            }
        }
    }

    @ReactMethod
    fun scanDeviceResult() {

    }

    @ReactMethod
    fun startBleScan() {
        // A timeout of 3600000 ms (one hour) keeps the scan running until then, unless
        // cancelBleScan stops it first.
        val scanRuleConfig = BleScanRuleConfig.Builder()
            .setScanTimeOut( 3600000 )
            .setAutoRepeatFilter(false)
            .build()
        BleManager.getInstance().initScanRule(scanRuleConfig)

        BleManager.getInstance().scan(object : BleScanCallback() {
            override fun onScanStarted(success: Boolean) {
                Log.i(TAG, "开始扫描")
            }

            override fun onScanning(bleDevice: BleDevice?) {
                if (bleDevice != null) {
                    val name = bleDevice.name
                    // Devices with a null or empty name are dropped. The MAC address is sent under
                    // the key deviceUUID, and that value is what connectBleWithUUIDString expects.
                    if (name != null && name.length > 0) {
                        val map = Arguments.createMap()
                        map.putString("deviceName", bleDevice.name)
                        map.putString("deviceUUID", bleDevice.mac)
                        map.putInt("RSSI", bleDevice.rssi)

                        sendEvent(reactContext, "SFScanBlueDevice", map)
                    }
                }
            }

            override fun onScanFinished(scanResultList: List<BleDevice>?) {
                Log.i(TAG, "结束扫描")
            }
        })
    }

    @ReactMethod
    fun cancelBleScan() {
        BleManager.getInstance().cancelScan()
    }

    @ReactMethod
    fun cancelAllBleConnect() {
        BleManager.getInstance().disconnectAllDevice()
    }

    /**
     * Does nothing until connectBleWithUUIDString has been called at least once.
     */
    @ReactMethod
    fun retryBleConnect() {
        lastUuid?.let { connectBleWithUUIDString(it) }
    }

    /**
     * Last address passed to connectBleWithUUIDString, kept for retryBleConnect; starts as null.
     */
    private var lastUuid: String? = null

    /**
     * 主动扫描到的设备连接 UUID
     */
    @ReactMethod
    fun connectBleWithUUIDString(uuid: String) {
        lastUuid = uuid
        // If the device is already connected, the running scan is stopped, but the connect call
        // below still runs.
        if (BleManager.getInstance().isConnected(uuid)) {
            BleManager.getInstance().cancelScan()
        }

        // JS gets no event for success, failure or disconnect.
        BleManager.getInstance().connect(uuid, object : BleGattCallback() {
            override fun onStartConnect() {
                Log.i(TAG, "start connect $uuid")
            }

            override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {
                Log.e(TAG, "connect fail $uuid")
            }

            override fun onConnectSuccess(bleDevice: BleDevice?, gatt: BluetoothGatt?, status: Int) {
                Log.i(TAG, "connect success $uuid")
                BluetoothSource.instance.bleDevice = bleDevice
                // Takes the first service whose UUID matches the UUID field, ignoring case;
                // service becomes null when no service matches.
                BluetoothSource.instance.service = BleManager.getInstance().getBluetoothGattServices(bleDevice)
                    .firstOrNull { it.uuid.toString().equals(UUID, true) }
                BluetoothSource.instance.notifyMsg()
            }

            override fun onDisConnected(
                isActiveDisConnected: Boolean,
                device: BleDevice?,
                gatt: BluetoothGatt?,
                status: Int
            ) {
                Log.i(TAG, "disconnected $uuid")
            }
        })
    }

    @ReactMethod
    fun checkGPSIsOpen(promise: Promise) {
        promise.resolve(checkGPSIsOpen())
    }

    @ReactMethod
    fun getSdkLevel(promise: Promise) {
        promise.resolve(Build.VERSION.SDK_INT)
    }

    @ReactMethod
    fun checkLocationPermissions(promise: Promise) {
        val checkSelfPermission = ContextCompat.checkSelfPermission(
            reactContext, Manifest.permission.ACCESS_FINE_LOCATION
        )
        // Checks fine location only, so a grant of coarse location alone resolves false.
        promise.resolve(checkSelfPermission == PackageManager.PERMISSION_GRANTED)
    }

    @ReactMethod
    fun goLocationSettings() {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        // Started for a result with REQUEST_CODE_OPEN_GPS so that onActivityResult can react when
        // the user leaves the settings screen.
        reactContext.startActivityForResult(intent, REQUEST_CODE_OPEN_GPS, bundleOf())
    }

    private fun checkGPSIsOpen(): Boolean {
        // Below Android 10 (API 29), GPS is reported as on without asking LocationManager. From 10
        // up, the GPS provider's enabled flag decides, and a missing service yields false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return true
        }

        val locationManager = reactContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
            ?: return false

        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * Placed after the mReceive declaration so the receiver object already exists when it is
     * registered; above that field it would pass an uninitialised value.
     */
    init {
        val intentFilter = IntentFilter()
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        // These two extra action strings are added to the filter, but onReceive acts only on
        // ACTION_STATE_CHANGED.
        intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF")
        intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON")
        reactContext.registerReceiver(this.mReceive, intentFilter)
    }

    /**
     * Undoes the registration made in the init block when React tears the module down.
     */
    override fun invalidate() {
        reactContext.unregisterReceiver(this.mReceive)
    }
}
