/*
 * Exposes app-update and APK-install helpers to React Native JavaScript under the name returned by
 * getName. The Play path checks whether the Play Store package is present, asks Play Core about
 * update availability with checkUpdate, then runs an immediate update with startUpdate, which
 * relies on the manager and info that checkUpdate stored; progress and outcomes reach JavaScript
 * as GoogleInstallState events. The install path verifies a downloaded APK's MD5 and launches the
 * system installer, first opening the unknown-sources settings screen when install permission is
 * missing. Results of activities started here come back through onActivityResult, told apart by
 * two request codes.
 */
package com.evsavo.monitor_app_bluetooth

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log

import androidx.core.content.ContextCompat

import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.evsavo.monitor_app_bluetooth.utils.AppUtil
import com.evsavo.monitor_app_bluetooth.utils.EncryptUtil
import com.evsavo.monitor_app_bluetooth.utils.sendEvent

/**
 * The module is its own ActivityEventListener, so the results of the settings screen and the
 * update flow arrive in onActivityResult.
 */
class AppInstallModule(val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(), ActivityEventListener {
    /**
     * Continuation of the installApp call that is waiting on the unknown-sources settings screen;
     * each such call replaces it, and it is not cleared after being invoked.
     */
    var requestResultCallback: ((requestResult: Boolean) -> Unit)? = null

    init {
        // Without this registration onActivityResult is never called, so requestResultCallback
        // would never fire after the settings screen closes.
        reactContext.addActivityEventListener(this)
    }

    companion object {

        const val TAG = "AppInstallModule"
        /**
         * The two request codes must stay distinct, because onActivityResult chooses its branch by
         * them alone.
         */
        const val REQUEST_INSTALL_CODE = 1021
        const val GOOGLE_REQUEST_UPDATE_CODE = 1022

        /**
         * test treats the value "google" as the Play distribution path and any other value as the
         * server path.
         */
        var CHANNEL = ""
    }

    @ReactMethod
    fun test(callback: Callback) {
        // Each lambda converts to a Callback, so it receives the invoked arguments as an array and
        // reads element 0; the update starts only when Play Core reports UPDATE_AVAILABLE, and
        // every other outcome only logs.
        getPackageChannel { channel ->
            if (channel[0] == "google") {
                googlePlayIsInstall { gpInstalled ->
                    if (gpInstalled[0] == true) {
                        checkUpdate { pair ->
                            if (pair[0] == UpdateAvailability.UPDATE_AVAILABLE) {
                                startUpdate()
                            } else {
                                Log.w(TAG, "无需更新")
                            }
                        }
                    } else {
                        Log.w(TAG, "请先安装google play")
                    }
                }
            } else {
                Log.w(TAG, "执行服务器更新逻辑")
            }
        }
    }

    /**
     * 获取渠道
     */
    @ReactMethod
    fun getPackageChannel(callback: Callback) {
        // The companion CHANNEL value is passed on unchanged as the single callback argument.
        callback.invoke(CHANNEL)
    }

    /**
     * 判断google play 是否安装
     */
    @ReactMethod
    fun googlePlayIsInstall(callback: Callback) {
        val pm: PackageManager = reactContext.packageManager
        var isInstalled: Boolean

        // The result is false when the Play Store package is absent or when its native library,
        // public source and source directories all contain "Services"; any other state, including
        // a null applicationInfo, counts as installed.
        isInstalled = try {
            val packageInfo: PackageInfo = pm.getPackageInfo("com.android.vending", 0)
            val applicationInfo: ApplicationInfo? = packageInfo.applicationInfo
            // 三个目录都含有 "Services" 时视为未安装
            if (applicationInfo != null && !applicationInfo.nativeLibraryDir.isNullOrEmpty() && applicationInfo.nativeLibraryDir.contains("Services")
                && !applicationInfo.publicSourceDir.isNullOrEmpty() && applicationInfo.publicSourceDir.contains("Services")
                && !applicationInfo.sourceDir.isNullOrEmpty() && applicationInfo.sourceDir.contains("Services")
            ) {
                false
            } else {
                true
            }
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

        callback.invoke(isInstalled)
    }


    /**
     * 判断google play store更新
     */

    var mAppUpdateManager: AppUpdateManager? = null
    /**
     * checkUpdate writes both fields and startUpdate reads them, so checkUpdate must succeed
     * first; startUpdate clears the info after each flow and clears the manager once a download
     * completes.
     */
    var mAppUpdateInfo: AppUpdateInfo? = null

    /**
     * Each call creates a fresh manager, replacing any earlier one, and the callback is invoked
     * only from the success listener, with (updateAvailability, availableVersionCode).
     */
    @ReactMethod
    fun checkUpdate(callback: Callback) {

        // Creates instance of the manager.
        mAppUpdateManager = AppUpdateManagerFactory.create(reactContext)

        // Returns a task that checks for an update.
        val appUpdateInfoTask = mAppUpdateManager?.appUpdateInfo

        // 为InfoTask注册监听器，并判断是否有可用的更新
        appUpdateInfoTask?.addOnSuccessListener { appUpdateInfo ->
            Log.i(TAG, "checkUpdate...appUpdateInfo.updateAvailability()=${appUpdateInfo.updateAvailability()} versionCode=${appUpdateInfo.availableVersionCode()}")
            mAppUpdateInfo = appUpdateInfo
            callback.invoke(appUpdateInfo.updateAvailability(), appUpdateInfo.availableVersionCode())
        }
    }

    /**
     * 开始更新
     */
    @ReactMethod
    fun startUpdate() {

        // If checkUpdate has not yet succeeded, or the info was already used by an earlier call,
        // the method only emits a PROCESS_ERROR event with state -1.
        if ((mAppUpdateManager == null) || (mAppUpdateInfo == null)) {
            val writableMap = Arguments.createMap().apply {
                putInt("state", -1)
                putString("event", "PROCESS_ERROR")
            }
            sendEvent(reactContext, "GoogleInstallState", writableMap)
            return
        }

        Log.i("AppUpdateService", "开始更新")

        // The listener is registered before the flow starts so that no state change is missed;
        // inside the anonymous object, this is the listener itself, which is what
        // unregisterListener removes.
        mAppUpdateManager?.registerListener(object : InstallStateUpdatedListener {
            override fun onStateUpdate(state: InstallState) {
                when (state.installStatus()) {
                    InstallStatus.DOWNLOADING -> {
                        val bytesDownloaded = state.bytesDownloaded()
                        val totalBytesToDownload = state.totalBytesToDownload()
                        Log.i(TAG, "下载进度 bytesDownloaded=$bytesDownloaded   totalBytesToDownload=$totalBytesToDownload")

                        val writableMap = Arguments.createMap().apply {
                            putInt("state", InstallStatus.DOWNLOADING)
                            putString("event", "DOWNLOADING")
                            // Progress is an integer percent computed in Long arithmetic: 512 of
                            // 2048 bytes gives 51200 / 2048 = 25, and a total of 0 yields 0 rather
                            // than a division by zero.
                            putInt(
                                "progress",
                                if (totalBytesToDownload > 0) (bytesDownloaded * 100 / totalBytesToDownload).toInt() else 0
                            )
                        }
                        sendEvent(reactContext, "GoogleInstallState", writableMap)
                    }

                    InstallStatus.DOWNLOADED -> {
                        Log.i(TAG, "下载完成")

                        // The listener is removed before completeUpdate installs the download;
                        // once the manager is dropped, any later update needs a new checkUpdate.
                        mAppUpdateManager?.unregisterListener(this)
                        mAppUpdateManager?.completeUpdate()
                        mAppUpdateManager = null

                        val writableMap = Arguments.createMap().apply {
                            putInt("state", InstallStatus.DOWNLOADED)
                            putString("event", "DOWNLOADED")
                        }
                        sendEvent(reactContext, "GoogleInstallState", writableMap)
                    }

                    InstallStatus.FAILED -> {

                        Log.i(TAG, "下载失败 installState.installStatus()=${state.installStatus()}")
                        // Failure and cancellation end this listener but keep the manager, so a
                        // retry still needs fresh info from checkUpdate.
                        mAppUpdateManager?.unregisterListener(this)

                        val writableMap = Arguments.createMap().apply {
                            putInt("state", InstallStatus.FAILED)
                            putString("event", "FAILED")
                        }
                        sendEvent(reactContext, "GoogleInstallState", writableMap)
                    }

                    InstallStatus.CANCELED -> {

                        Log.i(TAG, "下载失败 installState.installStatus()=${state.installStatus()}")
                        mAppUpdateManager?.unregisterListener(this)

                        val writableMap = Arguments.createMap().apply {
                            putInt("state", InstallStatus.CANCELED)
                            putString("event", "CANCELED")
                        }
                        sendEvent(reactContext, "GoogleInstallState", writableMap)
                    }

                    else -> {

                        // Other statuses, such as pending or installing, are forwarded with their
                        // raw code, and the listener stays registered.
                        Log.i(TAG, "installState.installStatus()=${state.installStatus()}")

                        val writableMap = Arguments.createMap().apply {
                            putInt("state", state.installStatus())
                            putString("event", "OTHER_STATUS")
                        }
                        sendEvent(reactContext, "GoogleInstallState", writableMap)
                    }
                }
            }
        })

        // IMMEDIATE requests the blocking full-screen flow, and the non-null assertions require a
        // current activity; the flow's result returns with GOOGLE_REQUEST_UPDATE_CODE.
        mAppUpdateManager?.startUpdateFlowForResult(
            mAppUpdateInfo!!, AppUpdateType.IMMEDIATE,
            reactContext.currentActivity!!, GOOGLE_REQUEST_UPDATE_CODE
        )

        // The info serves one flow only, so calling startUpdate again requires another
        // checkUpdate.
        mAppUpdateInfo = null
    }

    /**
     * 验证md5，并安装app
     */
    @ReactMethod
    fun installApp(filePath: String, md5: String, callback: Callback) {
        // Error codes are 10001 for a missing storage or install permission and 10000 for an MD5
        // mismatch; the callback is not invoked when the installer starts or when no install
        // intent is built.
        if (!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            callback.invoke(10001, "No permission")
            return
        }
        // The hashes are compared with ==, so the given md5 must match the case EncryptUtil
        // produces.
        val localMd5 = EncryptUtil.encryptMD5File2String(filePath)
        if (md5 == localMd5) {
            val intent = AppUtil.getInstallAppIntent(reactContext, filePath)
            intent?.let {
                // checkPer answers synchronously, so with permission already held the installer
                // starts within this call.
                checkPer(reactContext) { hasPer ->
                    if (hasPer) {
                        reactContext.startActivity(it)
                    } else {
                        // 先请求安装未知应用的权限，授权后再安装
                        requestResultCallback = { granted ->
                            if (granted) {
                                reactContext.startActivity(it)
                            } else {
                                callback.invoke(10001, "No permission")
                            }
                        }
                        val settingsIntent = Intent(
                            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:${reactContext.packageName}")
                        )
                        // With no current activity the settings screen is not opened, and the
                        // stored continuation stays pending.
                        reactContext.currentActivity?.startActivityForResult(settingsIntent, REQUEST_INSTALL_CODE)
                    }
                }
            }
        } else {
            callback.invoke(10000, "md5 verification failed! md5=$md5 localMd5=$localMd5")
        }
    }

    /**
     * 权限检测
     * @param permission 权限名称
     * @param callback 回调监听，非必需 true:有权限 false:无权限
     * @param minVersionCode 检测的最低版本要求
     */
    private fun checkPermission(
        permission: String,
        minVersionCode: Int = Build.VERSION_CODES.LOLLIPOP,
        callback: ((hasPer: Boolean) -> Unit)? = null
    ): Boolean {
        //判断当前版本是否不低于minVersionCode
        val result: Boolean = if (Build.VERSION.SDK_INT >= minVersionCode) {
            //检查是否有该权限
            ContextCompat.checkSelfPermission(
                reactContext,
                permission
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            //版本低于minVersionCode默认有权限
            true
        }
        //权限执行结果（是否已有权限）
        callback?.invoke(result)
        // The optional callback receives the same value that is returned; below minVersionCode
        // (API 21 by default) the permission counts as granted.
        return result
    }

    /**
     * The comparison is strictly greater than API 26, so on API 26 itself the callback receives
     * true without canRequestPackageInstalls being checked.
     */
    private fun checkPer(context: Context, callback: (result: Boolean) -> Unit) {

        //判断是否大于8.0 是8.0及以上才有 REQUEST_INSTALL_PACKAGES 这个权限
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            val hasInstallPermission = context.packageManager.canRequestPackageInstalls()
            // hasInstallPermission为true表示有安装权限
            callback(hasInstallPermission)
        } else {
            callback(true)
        }
    }

    /**
     * Results for activities started from the host reach this method; only the two request codes
     * here are handled, and the install continuation receives true only for RESULT_OK.
     */
    override fun onActivityResult(
        activity: Activity?,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        when (requestCode) {
            REQUEST_INSTALL_CODE -> {
                requestResultCallback?.invoke(
                    (resultCode == Activity.RESULT_OK)
                )
            }
            GOOGLE_REQUEST_UPDATE_CODE -> {
                // The update flow's result is only logged; progress and outcome reach JavaScript
                // through the listener's events.
                Log.e("Update", "resultCode=$resultCode")
            }
        }
    }

    /**
     * JavaScript looks the module up as NativeModules.SFRNAppInstall.
     */
    override fun getName(): String {
        return "SFRNAppInstall"
    }

    /**
     * Required by ActivityEventListener; new intents need no handling here.
     */
    override fun onNewIntent(intent: Intent?) {
    }

}
