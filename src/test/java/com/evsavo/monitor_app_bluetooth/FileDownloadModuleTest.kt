/*
 * Tests downloading and finding files, using a local HTTP server on a free port that serves
 * predictable bodies. Each download call waits for one event per requested file and then sorts the
 * events by fileId, because downloads can finish in any order. Type "2" files land in the external
 * firmware dir as .bin and type "1" files in saftyRule as .txt, and the lookups then find them by
 * id and type.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class FileDownloadModuleTest {
    private val host = TestHost()
    private val files get() = host.modules["SFRNDownloadFile"] as FileDownloadModule
    private val firmwareDir get() = host.app.getExternalFilesDir("firmware")!!
    /**
     * Each path is answered with its own text minus the leading slash, so /bin-body downloads
     * "bin-body"; /missing gets 404 and still sends a body.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val body = exchange.requestURI.path.drop(1).toByteArray()
            exchange.sendResponseHeaders(if (exchange.requestURI.path == "/missing") 404 else 200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    @After
    fun stopServer() = server.stop(0)

    private fun download(vararg idTypePath: Triple<String, String, String>): List<Map<String, Any?>> {
        files.startDownloadWithConfigs(Arguments.makeNativeArray(idTypePath.map {
            mapOf("fileId" to it.first, "fileType" to it.second, "fileUrl" to "http://127.0.0.1:${server.address.port}/${it.third}")
        }))
        // Waits up to 20 seconds for as many events as files were requested.
        host.idle({ host.events.size == idTypePath.size }, 20000)
        return host.events.map { (it.second as ReadableMap).toHashMap() }.sortedBy { it["fileId"] as String }
    }

    private fun entry(id: String, type: String, path: String) =
        mapOf("isSuccess" to path.isNotEmpty(), "filePath" to path, "fileId" to id, "fileType" to type, "event" to "SFDownloadFiles")

    @Test
    fun d1DownloadsFilesAndReportsThem() {
        val bin = "${firmwareDir.path}/fw1.bin"
        val txt = "${host.app.getExternalFilesDir("saftyRule")!!.path}/rule1.txt"
        assertEquals(listOf(entry("fw1", "2", bin), entry("rule1", "1", txt)), download(Triple("rule1", "1", "rule-text"), Triple("fw1", "2", "bin-body")))
        assertEquals(listOf("bin-body", "rule-text"), listOf(File(bin).readText(), File(txt).readText()))
    }

    @Test
    fun d1FailedDownloadIsReported() {
        // The 404 is reported as a failure with an empty path, and the later query finds nothing.
        assertEquals(listOf(entry("gone", "2", "")), download(Triple("gone", "2", "missing")))
        assertEquals(listOf(false, ""), host.call { files.queryDownloadSuccessWithFileId("gone", "2", it) })
    }

    @Test
    fun d2FindsDownloadedFiles() {
        val bin = File(firmwareDir, "fw2.bin").apply { writeText("x") }
        assertEquals(listOf(true, bin.path), host.call { files.queryDownloadSuccessWithFileId("fw2", "2", it) })
        // The same id under type "1" is looked for in the other folder, so it is not found.
        assertEquals(listOf(false, ""), host.call { files.queryDownloadSuccessWithFileId("fw2", "1", it) })
        assertEquals(listOf("fw2.bin"), (host.call { files.getCurrentFolderDataWithFileType("2", it) }[0] as ReadableArray).toArrayList())
        // The app folder is the parent of the firmware dir.
        assertEquals(listOf(bin.parentFile!!.parent), host.call { files.getAppFlolderPath(it) })
    }

    @Test
    fun d3ReadsFilesHexForBin() {
        val bin = File(firmwareDir, "a.bin").apply { writeBytes(byteArrayOf(0x01, 0xAB.toByte())) }
        val txt = File(firmwareDir, "a.txt").apply { writeText("rule") }
        // A .bin file comes back as the upper-case hex of its bytes, any other file as text.
        assertEquals(listOf("01AB"), host.call { files.getContentWithFilePath(bin.path, it) })
        assertEquals(listOf("rule"), host.call { files.getContentWithFilePath(txt.path, it) })
    }
}
