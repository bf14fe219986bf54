package com.evsavo.monitor_app_bluetooth.bean

import com.facebook.react.bridge.Callback

/**
 * One parsed device reply: code 0 is success, data holds the registers of a read (4 hex chars
 * each).
 */
class ResultBean {
    var code: Int = 0
    var message: String = ""
    var data: Array<String?>? = null

    constructor()

    constructor(code: Int, message: String) {
        this.code = code
        this.message = message
    }

    /**
     * A failure is answered through the callback with code and message.
     */
    fun isSuccess(callback: Callback? = null): Boolean {
        if (code == 0) {
            return true
        }
        callback?.invoke(code, message)
        return false
    }
}
