package com.evsavo.monitor_app_bluetooth

/**
 * One file to download: fileType "1" is a safety rule (.txt), anything else firmware (.bin).
 */
data class FileInfo(val fileId: String, val fileUrl: String, val fileType: String)
