package com.evsavo.monitor_app_bluetooth

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.location.LocationManager
import android.os.Looper
import com.evsavo.monitor_app_bluetooth.device.Inverter
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.liulishuo.okdownload.OkDownloadProvider
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.Shadows.shadowOf

/** Plays React Native's host in the tests: the package's modules, callbacks that keep their answers. */
class TestHost {
    val app = RuntimeEnvironment.getApplication()
    val context = ReactApplicationContext(app)
    val events = mutableListOf<Pair<String, Any?>>()
    val modules: Map<String, NativeModule>

    init {
        OkDownloadProvider.context = app
        ShadowStatFs.registerStats("/", 100_000, 100_000, 100_000)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        context.onJSEvent = { name, data -> events.add(name to data) }
        modules = BluetoothPackage().createNativeModules(context).associateBy { it.getName() }
    }

    val modbus get() = modules["SFRNModbus"] as ModBusModule
    val bluetooth get() = modules["SFBlueToothManager"] as BluetoothModule
    val device get() = Inverter.inRange[0]

    /** Runs the main looper until until() holds or about five seconds pass. */
    fun idle(until: () -> Boolean = { false }, millis: Long = 5000) {
        val end = System.currentTimeMillis() + millis
        while (!until() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** Connects to the first stand-in device as JavaScript does; the source's service shows it. */
    fun connect() {
        BluetoothSource.instance.service = null
        bluetooth.connectBleWithUUIDString(device.mac)
        idle({ BluetoothSource.instance.service != null })
    }

    /** Calls a method with a callback and gives the callback's arguments. */
    fun call(method: (Callback) -> Unit): List<Any?> {
        var answer: List<Any?>? = null
        method(Callback { args -> answer = args.toList() })
        idle({ answer != null })
        return answer ?: error("no answer")
    }
}
