/*
 * Routes broadcast action strings to registered listeners, with a debounce per key. dispatch first
 * checks and records the time for the key in lastDispatchTimes. It then maps the action to one
 * Listener callback, which is called on every entry in listeners. Both collections live in this
 * singleton and are shared by all callers.
 */
package com.lorretec.device

import android.content.Intent
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList

object ScreenEventDispatcher {
    /**
     * Iteration works on a snapshot, so a listener may add or remove listeners during a callback
     * without a ConcurrentModificationException.
     */
    val listeners = CopyOnWriteArrayList<Listener>()
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Keys are action strings, or the Wi-Fi action with the network state appended. A missing key
     * reads as 0, so the first dispatch for a key with a normal clock always passes.
     */
    val lastDispatchTimes = HashMap<String, Long>()
    private const val DEBOUNCE_TIME_MS = 1000L

    /**
     * Debounce per action, and per network state for Wi-Fi, so a connecting broadcast does not
     * drop the connected one. A repeat within 1000 ms of the last accepted dispatch is dropped: at
     * 0 and 999 ms the second is dropped, at 1000 ms it passes. Dropped calls don't move the
     * timestamp.
     */
    fun dispatch(action: String, intent: Intent?) {
        val key = if (action == WifiManager.NETWORK_STATE_CHANGED_ACTION) action + intent?.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)?.state else action
        val last = lastDispatchTimes[key] ?: 0L
        val now = System.currentTimeMillis()
        if (now - last < DEBOUNCE_TIME_MS) return
        // The time is recorded before the action is matched. An unmatched action, a dialog reason
        // other than homekey or recentapps, or a Wi-Fi state other than connected or disconnected
        // still opens a 1000 ms window.
        lastDispatchTimes[key] = now

        when (action) {
            // Some actions share a callback: USER_PRESENT and the dismissed action both call
            // onUserPresent, and PACKAGE_ADDED and PACKAGE_REPLACED both call onPackageAdded.
            Intent.ACTION_USER_PRESENT, "app.intent.action.SMART_LITE_DISMISSED_1" -> listeners.forEach { it.onUserPresent() }
            Intent.ACTION_BATTERY_LOW -> listeners.forEach { it.onBatteryLow() }
            Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REPLACED -> listeners.forEach { it.onPackageAdded() }
            Intent.ACTION_PACKAGE_REMOVED -> listeners.forEach { it.onPackageRemoved() }
            Intent.ACTION_SCREEN_ON -> listeners.forEach { it.onScreenOn() }
            Intent.ACTION_SCREEN_OFF -> listeners.forEach { it.onScreenOff() }
            Intent.ACTION_TIME_CHANGED -> listeners.forEach { it.onTimeSet() }
            Intent.ACTION_POWER_CONNECTED -> listeners.forEach { it.onPowerConnected() }
            Intent.ACTION_POWER_DISCONNECTED -> listeners.forEach { it.onPowerDisconnected() }
            "oh.intent.action.TIME_TICK" -> listeners.forEach { it.onMinuteTick() }

            Intent.ACTION_CLOSE_SYSTEM_DIALOGS -> {
                // A null intent or a missing reason matches neither branch, so no callback runs.
                val reason = intent?.getStringExtra("reason")
                if (reason == "homekey") listeners.forEach { it.onHomeKeyPressed() }
                else if (reason == "recentapps") listeners.forEach { it.onRecentAppsPressed() }
            }

            WifiManager.NETWORK_STATE_CHANGED_ACTION -> {
                val networkInfo = intent?.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
                // States such as CONNECTING or SUSPENDED dispatch nothing.
                if (networkInfo?.state == NetworkInfo.State.DISCONNECTED)
                    listeners.forEach { it.onWifiDisconnected() }
                else if (networkInfo?.state == NetworkInfo.State.CONNECTED)
                    listeners.forEach { it.onWifiConnected() }
            }
        }
    }

    /**
     * Implementers must provide all 14 callbacks. Each dispatch calls at most one of them.
     */
    interface Listener {
        fun onUserPresent()
        fun onBatteryLow()
        fun onScreenOn()
        fun onScreenOff()
        fun onTimeSet()
        fun onPowerConnected()
        fun onPowerDisconnected()
        fun onMinuteTick()
        fun onPackageAdded()
        fun onPackageRemoved()
        fun onHomeKeyPressed()
        fun onRecentAppsPressed()
        fun onWifiDisconnected()
        fun onWifiConnected()
    }

    var registered: Boolean = false
}
