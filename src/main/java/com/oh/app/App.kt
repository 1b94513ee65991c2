/*
 * Stores the application as AppGlobals.context as soon as the process starts.
 */
package com.oh.app

import android.app.Application
import com.lorretec.device.AppGlobals

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        AppGlobals.context = this
    }
}
