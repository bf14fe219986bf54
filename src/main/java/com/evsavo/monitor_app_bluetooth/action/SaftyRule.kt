package com.evsavo.monitor_app_bluetooth.action

import android.content.Context
import java.io.File

/**
 * Safety rules kept beside the downloaded ones, in the "saftyRule" folder, in the form that
 * BaseSetting.getSafetyAllData reads.
 */
class SaftyRule {

    private fun ruleFile(context: Context, name: String) =
        File(context.getExternalFilesDir(null), "saftyRule/$name.txt").apply { parentFile?.mkdirs() }

    fun writeRule(context: Context, text: String) {
        ruleFile(context, "rule").writeText(text)
    }

    /** Reads the connected device's safety blocks and stores them as device.txt. */
    fun readDeviceSafteRules(context: Context) {
        BaseSetting().readSafetyRule({ content -> content?.let { ruleFile(context, "device").writeText(it) } })
    }
}
