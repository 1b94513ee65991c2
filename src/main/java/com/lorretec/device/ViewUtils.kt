/*
 * Small helpers reading the system display density, the app's debuggable flag and a shared
 * typeface map.
 */
package com.lorretec.device

import android.content.pm.ApplicationInfo
import android.content.res.Resources
import android.graphics.Typeface

object DimensionUtils {
    /**
     * Adding 0.5 before truncating rounds: 3 dp at density 2.75 gives 8.25 + 0.5, so 8 px.
     */
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}

object DebugUtils {
    fun isDebug(): Boolean = AppGlobals.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}

/** Loaded typefaces by asset path. */
object TypefaceCache {
    val typefaces = HashMap<String, Typeface>()
}
