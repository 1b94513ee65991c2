/*
 * Starts an activity of the given class with a plain explicit intent.
 */
package com.lorretec.device

import android.content.Context
import android.content.Intent

object ActivityLauncher {
    fun launch(context: Context, cls: Class<*>) {
        context.startActivity(Intent(context, cls))
    }
}
