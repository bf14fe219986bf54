// Stand-in for Google Play's InstallState: one step of an update's download and install.
package com.google.android.play.core.install

class InstallState(
    private val installStatus: Int,
    private val bytesDownloaded: Long,
    private val totalBytesToDownload: Long
) {
    fun installStatus() = installStatus

    fun bytesDownloaded() = bytesDownloaded

    fun totalBytesToDownload() = totalBytesToDownload
}
