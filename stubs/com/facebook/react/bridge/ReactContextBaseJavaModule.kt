// Stand-in for React Native's ReactContextBaseJavaModule, the base of this package's modules.
package com.facebook.react.bridge

abstract class ReactContextBaseJavaModule() : NativeModule {
    constructor(reactContext: ReactApplicationContext) : this()
}
