// Stand-in for Google Play's AppUpdateInfo: what the store offers.
package com.google.android.play.core.appupdate

import com.google.android.play.core.install.model.UpdateAvailability

class AppUpdateInfo(private val availableVersionCode: Int) {
    fun updateAvailability() =
        if (availableVersionCode > 0) UpdateAvailability.UPDATE_AVAILABLE else UpdateAvailability.UPDATE_NOT_AVAILABLE

    fun availableVersionCode() = availableVersionCode
}
