/*
 * Singleton that sends hex-string commands to a BLE device through one characteristic and gathers
 * its replies from the notifications of another, pairing each write() with one reply. write()
 * stores a single pending callback and clears the shared byte buffer, then sends the command. When
 * the write succeeds, it arms a timeout on a main-looper Handler. Each notification appends its
 * bytes to that buffer and parses the whole buffer. Once a parse returns a code other than
 * MERGE_CODE, the pending callback is cleared and invoked, and the timeout and resend messages are
 * cancelled. Replies reach write()'s callback only after notifyMsg() has subscribed, and every
 * characteristic lookup depends on service and bleDevice being set.
 */
package com.evsavo.monitor_app_bluetooth.utils

import android.bluetooth.BluetoothGattService
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.evsavo.monitor_app_bluetooth.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.fastble.BleManager
import com.evsavo.monitor_app_bluetooth.fastble.callback.BleNotifyCallback
import com.evsavo.monitor_app_bluetooth.fastble.callback.BleReadCallback
import com.evsavo.monitor_app_bluetooth.fastble.callback.BleWriteCallback
import com.evsavo.monitor_app_bluetooth.fastble.data.BleDevice
import com.evsavo.monitor_app_bluetooth.fastble.exception.BleException
import com.evsavo.monitor_app_bluetooth.fastble.utils.HexUtil

/**
 * 蓝牙数据中心
 * @property mNotifyCallback Function1<ResultBean, Unit>?
 * @property responseData ArrayList<Byte>
 */
class BluetoothSource {

    companion object {
        /**
         * Result code meaning the buffered bytes are not yet a full reply, so the notify handler
         * keeps the request pending and waits for more packets.
         */
        val MERGE_CODE = 10001
        /**
         * Every caller shares this one instance, and with it the single pending request and the
         * response buffer.
         */
        val instance: BluetoothSource by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { BluetoothSource() }

    }

    private val TAG = "BluetoothSource"
    var bleDevice: BleDevice? = null

    /**
     * 0x6E 0x40 0x00 0x02
     */
    private val writeUUID = "6E400002-B5A3-F393-E0A9-E50E24DCCA9E"

    /**
     * 0x6E 0x40 0x00 0x03
     */
    private val notifyUUID = "6E400003-B5A3-F393-E0A9-E50E24DCCA9E"

    /**
     * Saved so a resend from the handler can pass the same write-success callback back into
     * write().
     */
    private var mWriteCallback: (() -> Unit)? = null
    /**
     * A non-null value marks a request as pending, and write() refuses new requests while it is
     * set. A completed reply, a timeout or a resend sets it back to null.
     */
    private var mNotifyCallback: ((ResultBean) -> Unit)? = null
    /**
     * Cleared at the start of each write() and otherwise only grows, one notification at a time,
     * so a reply split across packets is parsed as a whole.
     */
    private val responseData = arrayListOf<Byte>() //Notify数据返回，需要做合包
    var service: BluetoothGattService? = null


    /**
     * 不需要等待，直接读取
     */
    fun read() {
        // Uses the characteristic that matches writeUUID, compared case-insensitively. The read
        // data is only logged and never passed back to the caller.
        val characteristic =
            service?.characteristics?.firstOrNull {
                it.uuid.toString().lowercase() == writeUUID.lowercase()
            }
        // If no characteristic matches, the service UUID argument is null and the characteristic
        // argument becomes the string "null" because of toString() on a null.
        BleManager.getInstance().read(bleDevice, characteristic?.service?.uuid?.toString()
            , characteristic?.uuid.toString(),
            object : BleReadCallback() {
                override fun onReadSuccess(data: ByteArray?) {
                    Log.i(TAG, "onReadSuccess")
                }

                override fun onReadFailure(exception: BleException) {
                    Log.i(TAG, "onReadFailure " + exception.description)
                }
            })
    }


    /**
     * 写指令，code为十六进制字符串
     * 不需要等待返回
     */
    fun writeNoCallBack(code: String, callBack: (() -> Unit)? = null) {
        // Same lookup as read(). This path never touches mNotifyCallback or the timeout, so it can
        // run while a write() request is pending.
        val characteristic =
            service?.characteristics?.firstOrNull {
                it.uuid.toString().lowercase() == writeUUID.lowercase()
            }
        Log.i(TAG, "writeNoCallBack..." + characteristic + "  code=" + code)
        BleManager.getInstance().write(bleDevice, characteristic?.service?.uuid?.toString()
            , characteristic?.uuid.toString(),
            HexUtil.hexStringToBytes(code),
            false,
            object : BleWriteCallback() {
                override fun onWriteSuccess(
                    current: Int,
                    total: Int,
                    justWrite: ByteArray?
                ) {
                    val hex = HexUtil.formatHexString(justWrite, true)
                    Log.i(TAG, "onWriteSuccess $hex")
                    // The optional callback runs only on success; a failure is just logged.
                    callBack?.invoke()
                }

                override fun onWriteFailure(exception: BleException?) {
                    Log.i(TAG, "onWriteFailure code=$code " + exception?.description)
                }

            })
    }


    /**
     * 写指令，code为十六进制字符串
     * 需要等待指定消息才算返回
     * @param code 命令
     * @param failedResend 写失败是否继续发送
     * @param attempNum 已重试次数
     * @param callback 全部消息返回的回调
     */
    fun write(
        code: String,
        delayMillis: Long = 5000L,
        failedResend: Boolean = false,
        attempNum: Int = 0,
        writeCallback: (() -> Unit)? = null,
        callback: ((ResultBean) -> Unit)? = null
    ) {
        // A second request while one is pending gets result code 15 at once, and the pending
        // request, buffer and timers stay untouched.
        if (mNotifyCallback != null) {
            callback?.invoke(ResultBean(15, "接口调用没有一致性"))
            Log.i(TAG, "$code  写入过于频繁")
            return
        }
        // The callbacks are stored and the buffer cleared before sending, so a fast notification
        // finds the right callback and is not parsed after leftover bytes.
        mNotifyCallback = callback
        mWriteCallback = writeCallback
        responseData.clear()
        val characteristic =
            service?.characteristics?.firstOrNull {
                it.uuid.toString().lowercase() == writeUUID.lowercase()
            }
        Log.i(TAG, "writeNoCallBack..." + characteristic + "  code=" + code)

        BleManager.getInstance().write(bleDevice, characteristic?.service?.uuid?.toString()
            , characteristic?.uuid.toString(),
            HexUtil.hexStringToBytes(code),
            false,
            object : BleWriteCallback() {
                override fun onWriteSuccess(
                    current: Int,
                    total: Int,
                    justWrite: ByteArray?
                ) {
                    Log.i(TAG, "onWriteSuccess ")
                    writeCallback?.invoke()
                    // The timeout starts only after the write succeeds and defaults to 5000 ms. A
                    // reply that completes first removes this message.
                    handle.sendEmptyMessageDelayed(TIMEOUT, delayMillis)
                }

                override fun onWriteFailure(exception: BleException?) {
                    // On failure the same command is sent again after 300 ms through message
                    // TIMEOUT + 1, at most 3 times. The Bundle carries the attempt count, which goes
                    // up by one on each resend. Without a resend the wait ends at once, as on a
                    // timeout.
                    if (failedResend && attempNum < 3) {
                        val bundle = Bundle()
                        bundle.putInt("attempNum", attempNum)
                        bundle.putString("code", code)
                        bundle.putBoolean("failedResend", failedResend)
                        bundle.putLong("delayMillis", delayMillis)
                        val msg = MessageUtil.addDataToMessage(
                            handle,
                            bundle,
                            TIMEOUT + 1,
                            300
                        )
                        handle.sendMessageDelayed(msg, 300)
                    } else handle.sendEmptyMessage(TIMEOUT)
                    Log.i(TAG, "onWriteFailure code=$code " + exception?.description)
                }

            })
    }


    /**
     * Message code 100 ends the wait, and 101 (TIMEOUT + 1) asks for a resend.
     */
    val TIMEOUT = 100
    /**
     * Runs on the main looper, so timeout and resend handling happen on the main thread whatever
     * thread the BLE callbacks use.
     */
    val handle = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                //消息TIMEOUT超时
                TIMEOUT -> {
                    val resultBean =
                        ResultBean(13, "蓝牙接收数据超时")
                    // Clearing the callback before it is invoked lets it, or the next write(),
                    // pass the pending-request guard.
                    val callBack = mNotifyCallback
                    mNotifyCallback = null
                    callBack?.invoke(resultBean)
                    Log.i(TAG, "Notify等待超时")
                }
                TIMEOUT + 1 -> { //需要重新发送写
                    val bundle = msg.data
                    // The count goes up here. Trace: the first send fails with 0 and the handler
                    // resends with 1; sends with 1 and 2 fail the same way; the send with 3 fails
                    // and gets TIMEOUT. That makes at most four sends.
                    val attempNum = bundle.getInt("attempNum") + 1
                    val code = bundle.getString("code")
                    val failedResend = bundle.getBoolean("failedResend")
                    val delayMillis = bundle.getLong("delayMillis")
                    if (null != code) {
                        // Both callbacks are cleared before write() is called so its
                        // pending-request guard lets the resend through, and they are then passed
                        // back in to keep the same request.
                        val callBack = mNotifyCallback
                        mNotifyCallback = null
                        val writeCallback = mWriteCallback
                        mWriteCallback = null
                        write(code, delayMillis, failedResend, attempNum, writeCallback, callBack)
                    }
                }
            }
        }
    }

    /**
     * 开始监听notify
     *
     */
    fun notifyMsg() {
        // Subscribes to the characteristic that matches notifyUUID. Notifications are buffered
        // even when no request is pending.
        val characteristic = service?.characteristics?.firstOrNull {
            it.uuid.toString().lowercase() == notifyUUID.lowercase()
        }
        BleManager.getInstance()
            .notify(
                bleDevice, characteristic?.service?.uuid?.toString()
                , characteristic?.uuid.toString(),
                object : BleNotifyCallback() {
                    override fun onNotifySuccess() {
                        Log.i(TAG, "onNotifySuccess")
                    }

                    override fun onNotifyFailure(exception: BleException?) {
                        Log.i(TAG, "onNotifyFailure " + exception?.description)
                    }

                    override fun onCharacteristicChanged(data: ByteArray?) {
                        Log.i(
                            TAG,
                            "onCharacteristicChanged=${
                                HexUtil.formatHexString(data, true)
                            }"
                        )
                        if (null != data) {
                            responseData.addAll(data.toList())
                            Log.i(
                                TAG, "onCharacteristicChanged chars=${
                                    HexUtil.formatHexString(responseData.toByteArray(), true)
                                }"
                            )
                            // encodeHex gives two characters per byte, so the first four
                            // characters are the first two bytes of the buffer.
                            val chars =
                                HexUtil.encodeHex(responseData.toByteArray(), true) //十六进制数据
                            // A buffer that starts with bytes 0x47 0x45 goes to the
                            // firmware-update parser; any other buffer goes to parseResponse.
                            val resultBean = if (chars[0] == '4' && chars[1] == '7' && chars[2] == '4' && chars[3] == '5') {
                                parseFirmwareUpdateResponse(chars)
                            } else {
                                parseResponse(chars)
                            }
                            // The callback and timeout are kept, so a later packet can complete
                            // the reply or the timeout can still end it.
                            if (resultBean.code == MERGE_CODE) {
                                Log.w(TAG, "数据被分包了，需要合包")
                                return
                            }
                            // The callback is cleared before it is invoked, so it can start the
                            // next write() straight away. The buffer is left as it is until that
                            // write() clears it.
                            val callBack = mNotifyCallback
                            mNotifyCallback = null
                            callBack?.invoke(resultBean)
                            // Cancels the timeout and any queued resend, so the same request
                            // cannot also report result code 13 or be sent again.
                            handle.removeMessages(TIMEOUT)
                            handle.removeMessages(TIMEOUT + 1)
                        }
                    }
                })
    }


    /**
     * Uses the same notifyUUID lookup as notifyMsg(), so it unsubscribes the characteristic that
     * notifyMsg() subscribed to.
     */
    fun stopNotify() {
        val characteristic =
            service?.characteristics?.firstOrNull {
                it.uuid.toString().lowercase() == notifyUUID.lowercase()
            }
        BleManager.getInstance()
            .stopNotify(
                bleDevice, characteristic?.service?.uuid?.toString()
                , characteristic?.uuid.toString()
            )
    }


}
