package com.evsavo.monitor_app_bluetooth.utils

import android.os.Bundle
import android.os.Handler
import android.os.Message

object MessageUtil {

    /**
     * A message of handler with the bundle as its data.
     */
    fun addDataToMessage(handler: Handler, bundle: Bundle, what: Int, arg1: Int): Message =
        handler.obtainMessage(what, arg1, 0).apply { data = bundle }
}
