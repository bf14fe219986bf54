/*
 * Checks the local JSON helpers: fault words turned into fault entries, and the device model list
 * read from a saved list or from the bundled asset.
 */
package com.evsavo.monitor_app_bluetooth

import com.evsavo.monitor_app_bluetooth.utils.LocalJsonUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocalDataTest {
    private val app = RuntimeEnvironment.getApplication()
    private val local = LocalJsonUtils.instance

    @Test
    fun faultBitsBecomeEntriesAndSkippedWordsAreIgnored() {
        val fault = local.getFault(app)
        // Words 0, 19 and 45 are all ones yet give no entries, while 8001 in word 1 gives codes 16
        // and 1, 0002 in word 46 gives 303 and 8000 in word 57 gives 465.
        val words = Array(58) { "0000" }.apply { this[0] = "FFFF"; this[19] = "FFFF"; this[45] = "FFFF"; this[1] = "8001"; this[46] = "0002"; this[57] = "8000" }
        assertEquals(listOf(16, 1, 303, 465), fault.transformList(words).toArrayList().map { (it as Map<*, *>)["code"] })
        // 59 words and null both give an empty list.
        assertEquals(listOf(0, 0), listOf(fault.transformList(Array(59) { "FFFF" }).size(), fault.transformList(null).size()))
    }

    @Test
    fun deviceModelsFromSavedListElseAsset() {
        assertEquals(6, local.getDeviceModel(app).list.size)
        local.saveLatestDeviceModel(app, """[{"deviceId":"7","desc":"d","key":"K","value":""}]""")
        // Neither the invalid save nor the empty one replaces the last valid list, so the model
        // read back is still the one keyed K.
        local.saveLatestDeviceModel(app, "error")
        local.saveLatestDeviceModel(app, "")
        assertEquals(listOf("K"), local.getDeviceModel(app).list.map { it.key })
    }
}
