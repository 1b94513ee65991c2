/*
 * Two Binder singletons, so every caller gets the same object; the private constructors allow no
 * other instance.
 */
package com.lorretec.device

import android.os.Binder

/** The battery-state binder that MonitorProvider hands out. */
class BatteryStateManager private constructor() : Binder() {
    companion object {
        val instance = BatteryStateManager()
    }
}

/** The binder that CleanService returns to every bind. */
class CleanBinder private constructor() : Binder() {
    companion object {
        val instance = CleanBinder()
    }
}
