/*
 * Groups the app's five native modules into one React Native package with no custom view managers.
 * Adding this package to the host application therefore makes all five modules available to
 * JavaScript.
 */
package com.evsavo.monitor_app_bluetooth

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

class BluetoothPackage: ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        val modules: MutableList<NativeModule> = ArrayList()
        modules.add(BluetoothModule(reactContext))
        modules.add(ModBusModule(reactContext))
        modules.add(FirmwareUpdateModule(reactContext))
        modules.add(AppInstallModule(reactContext))
        modules.add(FileDownloadModule(reactContext))
        return modules
    }

    /**
     * An empty list: the package contributes no native UI components.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<View, ReactShadowNode<*>>> {
        return mutableListOf()
    }

}
