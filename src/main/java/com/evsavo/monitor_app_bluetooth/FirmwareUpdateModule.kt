package com.evsavo.monitor_app_bluetooth

import com.evsavo.monitor_app_bluetooth.action.FirmwareUpdate
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

/**
 * React Native module registered as "SFFirmwareUpdate". Each call runs a fresh FirmwareUpdate,
 * which reports through "SFFirmwareUpdate", "SFFirmwareBinInfo" and "SFFirmwareUpdateComplete"
 * events.
 */
class FirmwareUpdateModule(val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String = "SFFirmwareUpdate"

    @ReactMethod
    fun startFirmwareUpdateWithContent(content: String, type: Int, immediately: Boolean) {
        FirmwareUpdate(reactContext).startFirmwareUpdateWithContent(content, type, immediately)
    }
}
