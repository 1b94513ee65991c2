/*
 * On creation it gathers the package names of the running processes, asks the system to kill each
 * one's background processes, stores the current time in the cpu cooler store and shows how many
 * packages it handled.
 */
package com.oh.app.modules.phoneboost

import android.app.ActivityManager
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.lorretec.device.BaseActivity
import com.lorretec.device.KeyValueStore
import com.oh.app.R

/**
 * Stops the background processes of the other running apps and records the clean, so the home
 * screen shows the cool state.
 */
class PhoneBoostActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_boost)
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val packages = activityManager.runningAppProcesses.orEmpty()
            .flatMap { it.pkgList?.toList() ?: listOf(it.processName) }
            .distinct()
            .filter { it != packageName }
        packages.forEach { activityManager.killBackgroundProcesses(it) }
        KeyValueStore.get("PREF_FILE_NAME_CPU_COOLER").putLong("PREF_KEY_LAST_CLEAN_TIME", System.currentTimeMillis())
        findViewById<TextView>(R.id.tv_boost_result)!!.text = getString(R.string.phone_boost_result, packages.size)
    }
}
