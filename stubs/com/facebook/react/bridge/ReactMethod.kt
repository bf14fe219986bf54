// Stand-in for React Native's ReactMethod: marks the methods JavaScript may call by name.
package com.facebook.react.bridge

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class ReactMethod
