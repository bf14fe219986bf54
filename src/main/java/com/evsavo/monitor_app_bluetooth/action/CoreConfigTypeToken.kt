/*
 * Subclasses Gson's TypeToken so the List<CoreConfig> element type survives deserialization.
 */
package com.evsavo.monitor_app_bluetooth.action

import com.google.gson.reflect.TypeToken
import com.evsavo.monitor_app_bluetooth.bean.CoreConfig

class CoreConfigTypeToken : TypeToken<List<CoreConfig>>()
