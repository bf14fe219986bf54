// Stand-in for React Native's ReactApplicationContext. Whoever plays the host (the example, the
// tests) sets currentActivity, delivers activity results and reads the events sent to JavaScript.
package com.facebook.react.bridge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import com.facebook.react.modules.core.DeviceEventManagerModule

class ReactApplicationContext(context: Context) : ContextWrapper(context) {
    private val activityEventListeners = mutableListOf<ActivityEventListener>()

    var currentActivity: Activity? = null

    /** Receives each event a module emits to JavaScript: its name and data. */
    var onJSEvent: ((String, Any?) -> Unit)? = null

    fun addActivityEventListener(listener: ActivityEventListener) {
        activityEventListeners.add(listener)
    }

    /** The host passes an activity result on to every listener. */
    fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        activityEventListeners.toList().forEach { it.onActivityResult(activity, requestCode, resultCode, data) }
    }

    fun startActivityForResult(intent: Intent, code: Int, bundle: Bundle?) {
        currentActivity!!.startActivityForResult(intent, code, bundle)
    }

    /** The only JavaScript module the package uses is the device event emitter. */
    @Suppress("UNCHECKED_CAST")
    fun <T> getJSModule(jsInterface: Class<T>): T =
        DeviceEventManagerModule.RCTDeviceEventEmitter { name, data -> onJSEvent?.invoke(name, data) } as T
}
