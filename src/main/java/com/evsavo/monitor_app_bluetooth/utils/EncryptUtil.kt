/*
 * Computes a file's MD5 digest as lowercase hex text, reading the file in 8 KB chunks so it is
 * never loaded whole.
 */
package com.evsavo.monitor_app_bluetooth.utils

import com.evsavo.monitor_app_bluetooth.fastble.utils.HexUtil
import java.io.File
import java.security.MessageDigest

object EncryptUtil {

    /**
     * The file's MD5 as 32 lowercase hex digits, or "" when there is no such file.
     */
    fun encryptMD5File2String(filePath: String): String {
        val file = File(filePath)
        if (!file.isFile) {
            return ""
        }
        val digest = MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            var read = input.read(buffer)
            while (read != -1) {
                // Only the bytes actually read are fed in, since the last chunk may not fill the
                // buffer.
                digest.update(buffer, 0, read)
                read = input.read(buffer)
            }
        }
        return String(HexUtil.encodeHex(digest.digest(), true))
    }
}
