// Stand-ins for the analytics service (events go to Logcat) and the launch/ads SDK (it takes the
// launch intent and keeps the flags it is given).
package com.lorretec.device

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log

object Analytics {
    fun logEvent(name: String, key: String, value: String) {
        Log.i("Analytics", "$name: $key=$value")
    }
}

object HttpUtils {
    var launchIntent: Intent? = null
    val flags = HashMap<String, Boolean>()

    fun handleLaunchIntent(activity: Activity, intent: Intent) {
        launchIntent = intent
    }

    fun setFlag(context: Context, name: String, value: Boolean) {
        flags[name] = value
    }
}
