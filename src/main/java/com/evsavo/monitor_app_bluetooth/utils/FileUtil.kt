package com.evsavo.monitor_app_bluetooth.utils

import com.evsavo.monitor_app_bluetooth.fastble.utils.HexUtil
import java.io.File

object FileUtil {

    /**
     * The file's bytes as uppercase hex text, two characters a byte.
     */
    fun getHexFromFile(filePath: String): String =
        String(HexUtil.encodeHex(File(filePath).readBytes(), false))

    fun getContentFromFile(filePath: String): String = File(filePath).readText()
}
