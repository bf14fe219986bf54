// Stand-in for Google Play's InstallStateUpdatedListener.
package com.google.android.play.core.install

interface InstallStateUpdatedListener {
    fun onStateUpdate(state: InstallState)
}
