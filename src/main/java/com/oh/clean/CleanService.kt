/*
 * Returns CleanBinder.instance to each client that binds, whatever the intent.
 */
package com.oh.clean

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.lorretec.device.CleanBinder

class CleanService : Service() {

    override fun onBind(intent: Intent): IBinder? {
        return CleanBinder.instance
    }
}
