package com.evsavo.monitor_app_bluetooth.utils

import java.io.File

object FileUtil {

    /**
     * The file's bytes as uppercase hex text, two characters a byte.
     */
    fun getHexFromFile(filePath: String): String =
        File(filePath).readBytes().joinToString("") { "%02X".format(it) }

    fun getContentFromFile(filePath: String): String = File(filePath).readText()
}
