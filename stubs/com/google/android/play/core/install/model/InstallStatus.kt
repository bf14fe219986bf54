// Stand-in for Google Play's InstallStatus constants.
package com.google.android.play.core.install.model

object InstallStatus {
    const val DOWNLOADING = 2
    const val FAILED = 5
    const val CANCELED = 6
    const val DOWNLOADED = 11
}
