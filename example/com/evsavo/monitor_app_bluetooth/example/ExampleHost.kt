// Plays React Native's host for BluetoothPackage under Robolectric: makes the modules, calls their
// @ReactMethods from commands on standard input and prints every answer as one line of JSON.
package com.evsavo.monitor_app_bluetooth.example

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.location.LocationManager
import android.os.Looper
import com.evsavo.monitor_app_bluetooth.AppInstallModule
import com.evsavo.monitor_app_bluetooth.BluetoothPackage
import com.evsavo.monitor_app_bluetooth.device.Inverter
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.google.gson.GsonBuilder
import com.google.gson.Strictness
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.liulishuo.okdownload.OkDownloadProvider
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import java.io.FileDescriptor
import java.io.FileOutputStream
import java.io.PrintStream
import java.io.StringReader
import java.lang.reflect.InvocationTargetException
import java.time.Duration
import kotlin.system.exitProcess

/**
 * Input, one command a line ("#" starts a comment):
 *   <module> <method> <JSON arguments...>   e.g. SFRNModbus setParallelControl 1 0 5
 *   host bluetooth on|off                   switches the adapter and broadcasts the change
 *   host gps on|off
 *   host permission <name> on|off           grants or denies an android.permission
 *   host result <requestCode> <resultCode>  delivers an activity result to the modules
 *   host register <device> <address> <value> sets a register of Inverter.inRange[device]
 *   host channel <name>                     sets the app's channel (AppInstallModule.CHANNEL)
 *   host store on|off                       installs or removes the Play Store (com.android.vending)
 * Output: {"callback":[...]}, {"resolve":...}, {"reject":[code,message]}, {"event":name,"data":...}
 * or {"error":...}.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    /**
     * serializeNulls keeps null values in the output, so a promise resolved with null still prints
     * {"resolve":null} rather than {}; disableHtmlEscaping prints characters such as < and = as
     * they are.
     */
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    /**
     * Autoflush sends each println out at once, so a reader sees every answer while the host is
     * still waiting for more.
     */
    private val out = PrintStream(FileOutputStream(FileDescriptor.out), true, "UTF-8")
    private val app = RuntimeEnvironment.getApplication()
    private val context = ReactApplicationContext(app)
    /**
     * Set by emit when a Callback or Promise answers and cleared just before each invoke; idle can
     * stop early on it.
     */
    private var answered = false
    /**
     * The wall-clock time in milliseconds at which idle stops; emit moves it to at least one
     * second after any output.
     */
    private var deadline = 0L

    @Test
    fun run() {
        // Gives the download library the Robolectric application before any module is made.
        OkDownloadProvider.context = app
        // Registers "/" with 100 000 blocks in total, free and available, so space checks on that
        // path see room.
        ShadowStatFs.registerStats("/", 100_000, 100_000, 100_000)
        // The starting state is adapter on, GPS on and these permissions granted; host commands
        // can change each of them later.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // setup() takes the activity through create, start and resume before it becomes the
        // context's current activity.
        context.currentActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Events a module sends to JavaScript print here as event lines; they extend the deadline
        // but do not count as an answer.
        context.onJSEvent = { name, data -> emit(mapOf("event" to name, "data" to toJava(data))) }
        // Keyed by getName(), so a command's first word must match it, e.g. "SFFirmwareUpdate"; if
        // two modules share a name, associateBy keeps the later one.
        val modules = BluetoothPackage().createNativeModules(context).associateBy { it.getName() }
        val input = System.`in`.bufferedReader()
        while (true) {
            // A null from readLine means input has ended and leaves the loop.
            val line = input.readLine()?.trim() ?: break
            if (line.isEmpty() || line.startsWith("#")) continue
            // The limit of 3 keeps the arguments whole: "SFRNModbus setParallelControl 1 0 5"
            // gives ["SFRNModbus", "setParallelControl", "1 0 5"]; host commands are split again
            // without a limit.
            val words = line.split(Regex("\\s+"), 3)
            try {
                // A line with only one word makes words[1] throw; it is caught below and printed
                // as an error, and the loop goes on.
                if (words[0] == "host") host(line.split(Regex("\\s+")))
                else call(modules[words[0]] ?: error("no module ${words[0]}"), words[1], parse(words.getOrElse(2) { "" }))
            } catch (e: Exception) {
                // Reflection wraps the module's own exception in InvocationTargetException, so it
                // is unwrapped to print the real cause.
                emit(mapOf("error" to ((e as? InvocationTargetException)?.cause ?: e).toString()))
            }
        }
        // After input ends, one more second of looper time lets pending work print before the test
        // returns.
        idle(1000, false)
    }

    private fun call(module: NativeModule, name: String, args: List<Any?>) {
        // Takes the first @ReactMethod with this name that getMethods returns; overloads are not
        // told apart.
        val method = module.javaClass.methods.firstOrNull { it.name == name && it.isAnnotationPresent(ReactMethod::class.java) }
            ?: error("no method $name")
        // JSON arguments fill the parameters other than Callback and Promise, in order; missing
        // ones become null and extra ones are ignored.
        val given = args.iterator()
        var waits = false
        val params = method.parameterTypes.map { type ->
            when (type) {
                // A Callback or Promise parameter makes the call wait; answering through it sets
                // answered via emit(..., true).
                Callback::class.java -> Callback { answer -> emit(mapOf("callback" to answer.map(::toJava)), true) }.also { waits = true }
                Promise::class.java -> object : Promise {
                    override fun resolve(value: Any?) = emit(mapOf("resolve" to toJava(value)), true)
                    override fun reject(code: String, message: String?) = emit(mapOf("reject" to listOf(code, message)), true)
                }.also { waits = true }
                else -> convert(if (given.hasNext()) given.next() else null, type)
            }
        }
        // Cleared before invoke because a method may answer synchronously inside the invoke
        // itself.
        answered = false
        method.invoke(module, *params.toTypedArray())
        // Waits up to 6 s when there is a Callback or Promise, stopping at the first answer;
        // otherwise it runs 1 s.
        idle(if (waits) 6000 else 1000, waits)
    }

    private fun host(words: List<String>) {
        // Any last word other than "on" counts as off; the result and register commands ignore
        // this value.
        val on = words.last() == "on"
        when (words[1]) {
            "bluetooth" -> {
                shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on)
                // The ACTION_STATE_CHANGED broadcast carries STATE_ON or STATE_OFF for receivers
                // that watch the adapter.
                app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_STATE, if (on) BluetoothAdapter.STATE_ON else BluetoothAdapter.STATE_OFF))
            }
            "gps" -> shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, on)
            "permission" -> if (on) shadowOf(app).grantPermissions(words[2]) else shadowOf(app).denyPermissions(words[2])
            "result" -> context.onActivityResult(context.currentActivity, words[2].toInt(), words[3].toInt(), null)
            "register" -> Inverter.inRange[words[2].toInt()].registers[Integer.decode(words[3])] = Integer.decode(words[4])
            "channel" -> AppInstallModule.CHANNEL = words[2]
            "store" -> if (on) shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                // The package name is set on both PackageInfo and its ApplicationInfo.
                packageName = "com.android.vending"
                applicationInfo = ApplicationInfo().apply { packageName = "com.android.vending" }
            }) else shadowOf(app.packageManager).removePackage("com.android.vending")
            else -> error("no host command ${words[1]}")
        }
        // Half a second of looper time lets broadcasts and other effects of the change run and
        // print.
        idle(500, false)
    }

    /** The arguments as JavaScript sends them: numbers are doubles, objects and arrays readable ones. */
    private fun parse(text: String): List<Any?> {
        // Lenient mode lets several top-level values separated by spaces be read one after
        // another.
        val reader = JsonReader(StringReader(text)).apply { strictness = Strictness.LENIENT }
        val args = mutableListOf<Any?>()
        // A blank argument string gives no arguments and is checked before the reader is peeked.
        if (text.isBlank()) return args
        // Gson reading into Any gives Double, String, Boolean, null, List or Map; for example "1 0
        // 5" gives [1.0, 0.0, 5.0].
        while (reader.peek() != JsonToken.END_DOCUMENT) args.add(gson.fromJson<Any?>(reader, Any::class.java))
        return args
    }

    /**
     * Matches each value to its parameter type; a value that still does not fit makes invoke throw
     * IllegalArgumentException, which prints as an error.
     */
    @Suppress("UNCHECKED_CAST")
    private fun convert(value: Any?, type: Class<*>): Any? = when (value) {
        is Number -> when (type.kotlin.javaObjectType) {
            // For example, 5.0 becomes 5 for an Int parameter; any other type, Double or Object
            // included, receives a Double.
            Int::class.javaObjectType -> value.toInt()
            Long::class.javaObjectType -> value.toLong()
            Float::class.javaObjectType -> value.toFloat()
            else -> value.toDouble()
        }
        is List<*> -> Arguments.makeNativeArray(value)
        is Map<*, *> -> Arguments.makeNativeMap(value as Map<String, Any?>)
        else -> value
    }

    /**
     * Turns readable maps and arrays back into Java collections so that Gson can print them.
     */
    private fun toJava(value: Any?): Any? = when (value) {
        is ReadableMap -> value.toHashMap()
        is ReadableArray -> value.toArrayList()
        else -> value
    }

    /** Prints one line; output keeps the host waiting a second more. */
    private fun emit(line: Any, answer: Boolean = false) {
        out.println(gson.toJson(line))
        answered = answered || answer
        // maxOf only ever extends the deadline: output lands it at least one second out.
        deadline = maxOf(deadline, System.currentTimeMillis() + 1000)
    }

    /** Runs the main looper, its clock going with real time, until the answer or the deadline. */
    private fun idle(millis: Long, untilAnswered: Boolean) {
        // Resets the deadline on every call, whatever emit set before.
        deadline = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < deadline && !(untilAnswered && answered)) {
            // Advances the looper clock 10 ms and runs what is due, while the sleep keeps that
            // clock in step with real time for work on other threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Running through JUnitCore lets the Robolectric runner set up the Android environment
            // before run() starts.
            val result = JUnitCore.runClasses(ExampleHost::class.java)
            // Failure traces go to stderr so that standard output holds only JSON lines.
            result.failures.forEach { System.err.println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
