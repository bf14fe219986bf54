/*
 * Downloads files with OkDownload into app-specific external storage and lets JavaScript, through
 * the module "SFRNDownloadFile", list, query and read them. A fileType of "1" maps to the
 * saftyRule folder and .txt; any other value maps to firmware and .bin. That mapping is repeated
 * in each method and must stay in step. startDownloadWithConfigs turns JS configs into tasks
 * tagged with their FileInfo. The shared listener renames each completed file from a hash-based
 * name to its fileId name and reports the result as an "SFDownloadFiles" event.
 */
package com.evsavo.monitor_app_bluetooth

import android.net.Uri
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.liulishuo.okdownload.DownloadListener
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher
import com.evsavo.monitor_app_bluetooth.utils.FileUtil
import com.evsavo.monitor_app_bluetooth.utils.sendEvent
import java.io.File
import java.io.FilenameFilter
import java.io.IOException

/**
 * 文件下载
 */
class FileDownloadModule(val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    private val TAG = "FileDownloadModule"

    private val MAX_THREAD = 5

    /**
     * setMaxParallelRunningCount is a static setter on DownloadDispatcher, so the limit of 5
     * covers every OkDownload task in the process and is set again each time this module is
     * created.
     */
    init {
        //设置最大线程数量
        DownloadDispatcher.setMaxParallelRunningCount(MAX_THREAD)
    }

    override fun getName(): String {
        return "SFRNDownloadFile"
    }

    @Throws(IOException::class)
    @ReactMethod
    fun getContentWithFilePath(filePath: String, callback: Callback) {
        // The reader is chosen by a case-sensitive suffix test, so "a.bin" goes to getHexFromFile
        // but "a.BIN" goes to getContentFromFile.
        val content = if ( filePath.endsWith(".bin") ) {
            FileUtil.getHexFromFile( filePath )
        } else {
            FileUtil.getContentFromFile( filePath )
        }
        callback.invoke( content )
    }

    @ReactMethod
    fun getAppFlolderPath( callback: Callback ) {
        // The folder that holds the "saftyRule" and "firmware" download folders.
        callback.invoke( reactContext.getExternalFilesDir( null )?.path ?: "" )
    }

    @ReactMethod
    fun queryDownloadSuccessWithFileId( fileId: String, fileType: String, callback: Callback ) {
        // Example: fileId "abc" with fileType "1" looks for exactly abc.txt in saftyRule; with any
        // other type it looks for abc.bin in firmware.
        val storePath = if ( fileType == "1" ) {
            "saftyRule"
        } else {
            "firmware"
        }

        val targetDir = reactContext.getExternalFilesDir( storePath )
        val fileName = "$fileId.${ if ( fileType == "1" ) { "txt" } else { "bin" } }"

        val fileFilter = FilenameFilter { _, name -> name == fileName }

        val fileList: Array<File>? = targetDir?.listFiles( fileFilter )

        var isSuccess = true
        var filePath = ""
        // A null directory or no exact match reports false with an empty path; otherwise the first
        // match's path is returned.
        if ( fileList == null || fileList.isEmpty() ) {
            isSuccess = false
        } else {
            filePath = fileList[0].path
        }

        callback.invoke( isSuccess, filePath )
    }

    @ReactMethod
    fun getCurrentFolderDataWithFileType(fileType: String, callback: Callback) {
        val storePath = if ( fileType == "1" ) {
            "saftyRule"
        } else {
            "firmware"
        }

        val targetDir = reactContext.getExternalFilesDir( storePath )

        val array = Arguments.createArray()

        // Lists every entry name in the folder, including hash-named files not yet renamed by a
        // completed download; a null folder yields an empty array.
        val fileList: Array<File>? = targetDir?.listFiles()
        fileList?.forEach {
            array.pushString( it.name )
        }
        callback.invoke( array )
    }

    /**
     * 下载任务的回调监听
     */
    private val listener: DownloadListener = object : DownloadListener {
        // Only taskStart and taskEnd have bodies; the connection and fetch callbacks are empty, so
        // no progress reaches JS.
        override fun taskStart(task: DownloadTask) {
            Log.i(TAG, "taskStart")
        }

        override fun connectTrialStart(task: DownloadTask, requestHeaderFields: Map<String, List<String>>) {
        }

        override fun connectTrialEnd(task: DownloadTask, responseCode: Int, responseHeaderFields: Map<String, List<String>>) {
        }

        override fun downloadFromBeginning(task: DownloadTask, info: BreakpointInfo, cause: ResumeFailedCause) {
        }

        override fun downloadFromBreakpoint(task: DownloadTask, info: BreakpointInfo) {
        }

        override fun connectStart(task: DownloadTask, blockIndex: Int, requestHeaderFields: Map<String, List<String>>) {
        }

        override fun connectEnd(task: DownloadTask, blockIndex: Int, responseCode: Int, responseHeaderFields: Map<String, List<String>>) {
        }

        override fun fetchStart(task: DownloadTask, blockIndex: Int, contentLength: Long) {
        }

        override fun fetchProgress(task: DownloadTask, blockIndex: Int, increaseBytes: Long) {
        }

        override fun fetchEnd(task: DownloadTask, blockIndex: Int, contentLength: Long) {
        }

        override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?) {
            // Tasks without a FileInfo tag only reach the log line at the end; getDownloadTask
            // sets the tag on every task it builds.
            if ( task.tag != null && task.tag as? FileInfo != null ) {
                val params = Arguments.createMap()

                val fileInfo = (task.tag as FileInfo)
                when (cause) {
                    EndCause.COMPLETED -> {
                        // Builds the final name from fileId, e.g. "96354.txt" becomes "abc.txt"
                        // for fileId "abc" in the same folder; the event reports this target path.
                        val fileName = "${task.parentFile.path}/${fileInfo.fileId}.${ if ( fileInfo.fileType == "1" )
                        { "txt" } else { "bin" } }"
                        task.file?.renameTo( File( fileName ) )

                        params.putBoolean("isSuccess", true)
                        params.putString("filePath", fileName)
                    }
                    // Error, cancellation and every other end cause send the same failed payload
                    // with an empty path.
                    EndCause.ERROR, EndCause.CANCELED -> {
                        params.putBoolean("isSuccess", false)
                        params.putString("filePath", "")
                    }
                    else -> {
                        params.putBoolean("isSuccess", false)
                        params.putString("filePath", "")
                    }
                }

                params.putString("fileId", fileInfo.fileId)
                params.putString("fileType", fileInfo.fileType)
                params.putString("event", "SFDownloadFiles")

                sendEvent(reactContext, "SFDownloadFiles", params)
            }

            Log.i(TAG, "taskEnd endCause=" + cause + " realCause=" + realCause)
        }
    }

    @ReactMethod
    fun startDownloadWithConfigs(array: ReadableArray?) {
        val taskList = mutableListOf<FileInfo>()

        if ( array != null ) {
            val size = array.size()
            for (index in 0 until size) {
                val fileInfo: ReadableMap = array.getMap(index)

                // Missing keys become empty strings, so an entry without fileType is treated as
                // firmware with a .bin extension.
                val fileId = fileInfo.getString("fileId") ?: ""
                val fileUrl = fileInfo.getString("fileUrl") ?: ""
                val fileType = fileInfo.getString("fileType") ?: ""

                taskList.add( FileInfo( fileId = fileId, fileUrl = fileUrl, fileType = fileType ) )
            }
        }

        // All entries go to OkDownload as one batch sharing the listener; a null or empty array
        // only logs an error.
        if ( taskList.isNotEmpty() ) {
            DownloadTask.enqueue(getDownloadTask( taskList ), listener)
        } else {
            Log.e(TAG, "download list is empty")
        }
    }

    private fun getDownloadTask( fileInfoList: MutableList<FileInfo> ): Array<DownloadTask> {
        var taskList = mutableListOf<DownloadTask>()

        fileInfoList.forEach {
            val storePath = if ( it.fileType == "1" ) {
                "saftyRule"
            } else {
                "firmware"
            }
            var targetDir = reactContext.getExternalFilesDir( storePath )!!
            // The temporary filename is fileId.hashCode() plus the extension (for "abc" that is
            // 96354), so the fileId name appears only after taskEnd renames the file.
            // setPassIfAlreadyCompleted(false) makes a file that was already completed download
            // again.
            var taskBuilder = DownloadTask.Builder( it.fileUrl, Uri.fromFile( targetDir ) )
                .setFilename("${it.fileId.hashCode()}.${ if ( it.fileType == "1" ) { "txt" } else { "bin" } }")
                .setPassIfAlreadyCompleted( false )
            val task = taskBuilder.build()
            // taskEnd reads this tag back to build the final name and the event fields.
            task.tag = it
            taskList.add( task )
        }

        return taskList.toTypedArray()
    }
}
