// Stand-in for React Native's ReactShadowNode (named only as a ViewManager type argument).
package com.facebook.react.uimanager

interface ReactShadowNode<T : ReactShadowNode<T>>
