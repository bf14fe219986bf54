// Stand-in for React Native's NativeModule: JavaScript finds a module by its name; the host
// invalidates a module when it drops it, as on a reload.
package com.facebook.react.bridge

interface NativeModule {
    fun getName(): String

    fun invalidate() {}
}
