// Stand-in for React Native's Callback: a JavaScript function a module answers once.
package com.facebook.react.bridge

fun interface Callback {
    operator fun invoke(vararg args: Any?)
}
