package com.evsavo.monitor_app_bluetooth.bean

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableArray
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil
import com.evsavo.monitor_app_bluetooth.utils.beanToMap

data class FaultData(val faultArray: ArrayList<HashMap<String, ArrayList<FaultBean>>>) {

  /**
   * Null or empty data yields an empty array.
   */
  fun transformList(data: Array<String>?): WritableArray {
    // Skip the first word and the words at indices 19..45
    val list = data?.filterIndexed { index, _ -> index != 0 && (index in 19..45).not() }

    val arr = arrayListOf<Any>()
    // If faultArray is shorter than the filtered list, nothing is reported.
    if (faultArray.isNotEmpty() && (faultArray.size >= (list?.size ?: 0))) {
      list?.forEachIndexed { index, str ->
        val num = ParseUtil.hexStringToDecimal(str)
        // List index i reads key fault(i+1), e.g. original word 46 becomes index 18, "fault19".
        val subFaultList = faultArray[index]["fault${index + 1}"]
        // Bit n of the word maps to entry 15 - n of the fault list
        for (moveIndex in 0..15) {
          // e.g. 0x0005 sets bits 0 and 2, adding entries 15 then 13.
          val result = (num shr moveIndex) and 1
          if (result != 0) {
            val position = 15 - moveIndex
            // Throws unless the key exists and its list has 16 entries.
            arr.add(beanToMap(subFaultList!![position]))
          }
        }
      }
    }
    val array = Arguments.makeNativeArray<Any>(arr)
    return array
  }
}
