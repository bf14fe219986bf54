/*
 * Captures List<BasicConfigOne> in a Gson TypeToken so deserialized lists keep their element type.
 */
package com.evsavo.monitor_app_bluetooth.action

import com.google.gson.reflect.TypeToken
import com.evsavo.monitor_app_bluetooth.bean.BasicConfigOne

class OffGridModelTypeToken : TypeToken<List<BasicConfigOne>>()
