// Stands in for the FastBle BLE client library (not served by Maven Central); written from its callers.
package com.evsavo.monitor_app_bluetooth.fastble.data

/**
 * A device seen by a scan or asked for by MAC; name is null when it advertises none.
 */
class BleDevice(val name: String?, val mac: String, val rssi: Int)
