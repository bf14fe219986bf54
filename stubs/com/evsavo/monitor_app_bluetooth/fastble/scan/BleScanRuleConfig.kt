// Stands in for the FastBle BLE client library (not served by Maven Central); written from its callers.
package com.evsavo.monitor_app_bluetooth.fastble.scan

class BleScanRuleConfig(val scanTimeOut: Long) {

    class Builder {
        private var scanTimeOut = 10000L

        fun setScanTimeOut(timeOut: Long) = apply { scanTimeOut = timeOut }

        /**
         * Accepted for the callers; a scan reports each device in range once either way.
         */
        fun setAutoRepeatFilter(filter: Boolean) = this

        fun build() = BleScanRuleConfig(scanTimeOut)
    }
}
