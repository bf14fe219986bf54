/*
 * Tests the install module taken from TestHost's module table: channel and store checks, a
 * store-driven update flow, and installing a local APK after a digest check and the
 * unknown-sources permission. Each test gets a fresh host, activity and APK file, and the init
 * block resets shared statics and grants storage permission before any test body runs. Results
 * come either from the values host.call collects from a callback or from the events the host
 * records, filtered by event name.
 */
package com.evsavo.monitor_app_bluetooth

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.StrictMode
import android.provider.Settings
import androidx.core.content.FileProvider
import com.facebook.react.bridge.ReadableMap
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.UpdateAvailability
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppInstallModuleTest {
    private val host = TestHost()
    private val install get() = host.modules["SFRNAppInstall"] as AppInstallModule
    /**
     * Set as the host's current activity so the module has an activity to start the settings
     * screen from, for a result.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get().also { host.context.currentActivity = it }
    /**
     * The file lives in the app's external files dir and holds the text that a3 reads back through
     * the content Uri.
     */
    private val apk = File(host.app.getExternalFilesDir(null), "app.apk").apply { writeText("apk") }
    /**
     * Digest installApp must accept for this file; the a3 refusal test passes 32 zeros as a wrong
     * one.
     */
    private val apkMd5 = "44b7d352026ef7177875a6cb619d638f"

    init {
        AppInstallModule.CHANNEL = "google"
        // No update is offered unless a test raises this, which a2WithoutUpdateNothingIsDownloaded
        // relies on.
        AppUpdateManager.offeredVersionCode = 0
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // FileProvider keeps its roots for the process; each Robolectric test has its own external dir.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    /**
     * Registers a package named like the Play Store with every app dir set to dir, so
     * googlePlayIsInstall is driven by location alone: a1 shows a path under /data/app counts and
     * one under /system/Services does not.
     */
    private fun installStore(dir: String) = shadowOf(host.app.packageManager).installPackage(PackageInfo().apply {
        packageName = "com.android.vending"
        applicationInfo = ApplicationInfo().apply { packageName = "com.android.vending"; sourceDir = dir; publicSourceDir = dir; nativeLibraryDir = dir }
    })

    private fun storeEvents() = host.events.filter { it.first == "GoogleInstallState" }.map { (it.second as ReadableMap).getString("event") }

    @Test
    fun a1ChannelAndStoreChecks() {
        assertEquals(listOf("google"), host.call { install.getPackageChannel(it) })
        assertEquals(listOf(false), host.call { install.googlePlayIsInstall(it) })
        installStore("/data/app/vending")
        assertEquals(listOf(true), host.call { install.googlePlayIsInstall(it) })
        installStore("/system/Services/vending")
        assertEquals(listOf(false), host.call { install.googlePlayIsInstall(it) })
    }

    @Test
    fun a2StoreUpdateDownloadsAndInstalls() {
        installStore("/data/app/vending")
        AppUpdateManager.offeredVersionCode = 42
        // Offering version 42 gives [UPDATE_AVAILABLE, 42]; install.test then yields two
        // DOWNLOADING events with progress 50 and 100, then DOWNLOADED, and the offer is gone
        // afterwards.
        assertEquals(listOf(UpdateAvailability.UPDATE_AVAILABLE, 42), host.call { install.checkUpdate(it) })
        install.test { }
        assertEquals(listOf("DOWNLOADING", "DOWNLOADING", "DOWNLOADED"), storeEvents())
        assertEquals(listOf(50, 100), host.events.map { it.second as ReadableMap }.filter { it.hasKey("progress") }.map { it.getInt("progress") })
        assertEquals(listOf(UpdateAvailability.UPDATE_NOT_AVAILABLE, 0), host.call { install.checkUpdate(it) })
    }

    @Test
    fun a2WithoutUpdateNothingIsDownloaded() {
        installStore("/data/app/vending")
        // With nothing offered, startUpdate reports PROCESS_ERROR once; the later startUpdate and
        // install.test add no further state event.
        install.startUpdate()
        assertEquals(listOf("PROCESS_ERROR"), storeEvents())
        assertEquals(listOf(UpdateAvailability.UPDATE_NOT_AVAILABLE, 0), host.call { install.checkUpdate(it) })
        install.startUpdate()
        assertEquals(listOf("PROCESS_ERROR"), storeEvents())
        install.test { }
        assertEquals(listOf("PROCESS_ERROR"), storeEvents())
    }

    @Test
    fun a3InstallsAppAfterMd5CheckAndPermission() {
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyDeath().build())
        // Without install permission, installApp first opens the unknown-sources settings screen;
        // only RESULT_OK fed back through onActivityResult leads on to the install activity.
        shadowOf(host.app.packageManager).setCanRequestPackageInstalls(false)
        install.installApp(apk.path, apkMd5) { }
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.action)
        host.context.onActivityResult(activity, settings.requestCode, Activity.RESULT_OK, null)
        val data = shadowOf(host.app).nextStartedActivity.data!!
        assertEquals("content", data.scheme)
        assertEquals("apk", host.app.contentResolver.openInputStream(data)!!.reader().readText())
    }

    @Test
    fun a3RefusesWrongMd5DeniedOrNoStoragePermission() {
        shadowOf(host.app.packageManager).setCanRequestPackageInstalls(false)
        // A wrong digest fails with 10000 before any permission step.
        assertEquals(10000, host.call { install.installApp(apk.path, "0".repeat(32), it) }[0])
        val denied = host.call { cb ->
            install.installApp(apk.path, apkMd5, cb)
            host.context.onActivityResult(activity, shadowOf(activity).nextStartedActivityForResult.requestCode, Activity.RESULT_CANCELED, null)
        }
        assertEquals(listOf(10001, "No permission"), denied)
        shadowOf(host.app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Denied storage permission also answers 10001.
        assertEquals(10001, host.call { install.installApp(apk.path, apkMd5, it) }[0])
        // Drains every started activity until nextStartedActivity gives null and checks that none
        // was ACTION_VIEW.
        assertFalse(generateSequence { shadowOf(host.app).nextStartedActivity }.any { it.action == Intent.ACTION_VIEW })
    }
}
