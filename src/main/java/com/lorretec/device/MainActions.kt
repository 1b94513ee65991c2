/*
 * Each runnable or listener here holds MainActivity and an id and acts only when the id matches
 * the one it serves, so any other id makes it a no-op. The rotation turns the scan view from 0 to
 * 360 degrees every 2 seconds without end. The receiver runnable routes many system broadcasts
 * into ScreenEventDispatcher, which decides what each listener hears.
 */
package com.lorretec.device

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.view.View
import android.view.animation.LinearInterpolator
import com.oh.app.main.MainActivity
import com.oh.app.modules.phoneboost.PhoneBoostActivity

/** Posted by MainActivity; 1 starts the endless rotation of the scan ring. */
class ScanRotationRunnable(private val activity: MainActivity, private val id: Int) : Runnable {
    override fun run() {
        if (id == 1) {
            // LinearInterpolator keeps the speed constant, so the loop shows no slowdown at the
            // 360-to-0 wrap.
            ObjectAnimator.ofFloat(activity.binding.mainScanView, View.ROTATION, 0f, 360f).apply {
                duration = 2000L
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
                start()
            }
        }
    }
}

/** The settings button (2): opens the system's settings page of this app. */
class SettingsClickListener(private val activity: MainActivity, private val id: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (id == 2) {
            activity.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
            )
        }
    }
}

/** The centre view (2): opens phone boost. */
class BoostClickListener(private val activity: MainActivity, private val id: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (id == 2) {
            ActivityLauncher.launch(activity, PhoneBoostActivity::class.java)
        }
    }
}

/**
 * Posted by MainActivity (10): registers, once per process, the receiver that feeds
 * [ScreenEventDispatcher].
 */
class RegisterReceiverRunnable(private val activity: MainActivity, private val id: Int) : Runnable {
    override fun run() {
        if (id != 10 || ScreenEventDispatcher.registered) {
            return
        }
        // Setting the flag before registering makes every later run return at once, so dispatch
        // does not get each broadcast twice.
        ScreenEventDispatcher.registered = true
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // A broadcast without an action is dropped.
                ScreenEventDispatcher.dispatch(intent.action ?: return, intent)
            }
        }
        val filter = IntentFilter()
        listOf(
            Intent.ACTION_USER_PRESENT, "app.intent.action.SMART_LITE_DISMISSED_1", Intent.ACTION_BATTERY_LOW,
            Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF, Intent.ACTION_TIME_CHANGED,
            Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED, "oh.intent.action.TIME_TICK",
            Intent.ACTION_CLOSE_SYSTEM_DIALOGS, WifiManager.NETWORK_STATE_CHANGED_ACTION
        ).forEach { filter.addAction(it) }
        // Package broadcasts carry a package: URI, so they match only a filter with that scheme.
        val packageFilter = IntentFilter()
        listOf(Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REPLACED, Intent.ACTION_PACKAGE_REMOVED)
            .forEach { packageFilter.addAction(it) }
        packageFilter.addDataScheme("package")
        // The application context outlives the activity, so the receiver stays registered after
        // MainActivity is destroyed.
        val context = activity.applicationContext
        // One receiver object serves both filters, so dispatch also gets the package broadcasts.
        for (f in listOf(filter, packageFilter)) {
            // From Android 13 a runtime receiver must state whether other apps may send to it;
            // older versions take no such flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, f, Context.RECEIVER_EXPORTED)
            } else {
                context.registerReceiver(receiver, f)
            }
        }
    }
}
