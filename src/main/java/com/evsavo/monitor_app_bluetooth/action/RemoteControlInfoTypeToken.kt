/*
 * Subclasses Gson's TypeToken to keep the List<RemoteControlPartTwo> element type at runtime.
 */
package com.evsavo.monitor_app_bluetooth.action

import com.google.gson.reflect.TypeToken
import com.evsavo.monitor_app_bluetooth.bean.RemoteControlPartTwo

class RemoteControlInfoTypeToken : TypeToken<List<RemoteControlPartTwo>>()
