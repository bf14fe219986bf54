// Stand-in for Google Play's in-app update AppUpdateManager (an app-store service). It offers no
// update unless a test sets offeredVersionCode; an update flow then reports the download to the
// registered listeners.
package com.google.android.play.core.appupdate

import android.app.Activity
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.Task

class AppUpdateManager {
    companion object {
        /** The version the store offers; 0: no update. Only tests set it. */
        @JvmStatic
        var offeredVersionCode = 0

        private const val UPDATE_SIZE = 1000L
    }

    private val listeners = mutableListOf<InstallStateUpdatedListener>()

    val appUpdateInfo: Task<AppUpdateInfo>
        get() = Task(AppUpdateInfo(offeredVersionCode))

    fun registerListener(listener: InstallStateUpdatedListener) {
        listeners.add(listener)
    }

    fun unregisterListener(listener: InstallStateUpdatedListener) {
        listeners.remove(listener)
    }

    /** Downloads the offered update in two halves, then reports it downloaded; no offer, no flow. */
    fun startUpdateFlowForResult(appUpdateInfo: AppUpdateInfo, appUpdateType: Int, activity: Activity, requestCode: Int): Boolean {
        if (appUpdateInfo.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE) return false
        for (bytes in longArrayOf(UPDATE_SIZE / 2, UPDATE_SIZE)) {
            report(InstallState(InstallStatus.DOWNLOADING, bytes, UPDATE_SIZE))
        }
        report(InstallState(InstallStatus.DOWNLOADED, UPDATE_SIZE, UPDATE_SIZE))
        return true
    }

    /** Installs the downloaded update, after which the store offers none. */
    fun completeUpdate() {
        offeredVersionCode = 0
    }

    private fun report(state: InstallState) = listeners.toList().forEach { it.onStateUpdate(state) }
}
