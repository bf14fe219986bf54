// Stand-in for React Native's ViewManager (this package provides none).
package com.facebook.react.uimanager

import android.view.View

abstract class ViewManager<T : View, C : ReactShadowNode<*>>
