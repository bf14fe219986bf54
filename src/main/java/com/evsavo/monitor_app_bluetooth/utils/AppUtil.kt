package com.evsavo.monitor_app_bluetooth.utils

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

object AppUtil {

    /**
     * The intent that opens the package installer on the apk at filePath (a content:// URI from
     * the package's FileProvider, readable by the installer), or null when there is no such file.
     */
    fun getInstallAppIntent(context: Context, filePath: String): Intent? {
        val file = File(filePath)
        if (!file.isFile) {
            return null
        }
        return Intent(Intent.ACTION_VIEW)
            .setDataAndType(FileProvider.getUriForFile(context, "com.evsavo.monitor_app_bluetooth.fileprovider", file), "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
}
