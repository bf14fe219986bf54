// Stand-in for React Native's DeviceEventManagerModule: only its event emitter, which
// ReactApplicationContext.getJSModule hands out.
package com.facebook.react.modules.core

class DeviceEventManagerModule {
    /** Sends an event to JavaScript, here to ReactApplicationContext.onJSEvent. */
    fun interface RCTDeviceEventEmitter {
        fun emit(eventName: String, data: Any?)
    }
}
