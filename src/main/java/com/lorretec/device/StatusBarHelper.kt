/*
 * Works as a small builder: with wraps an activity, transparentBar records the wish and commit
 * applies it, doing nothing if transparentBar was never called. The commit lets the window draw
 * the bar's background itself in a transparent color and lays the content out under the bar with
 * stable insets.
 */
package com.lorretec.device

import android.app.Activity
import android.content.res.Resources
import android.graphics.Color
import android.view.View
import android.view.WindowManager

/**
 * Makes the status bar transparent with the activity's content drawn under it.
 */
class StatusBarHelper(private val activity: Activity) {

    private var transparent = false

    fun transparentBar(): StatusBarHelper {
        transparent = true
        return this
    }

    fun commit() {
        if (!transparent) {
            return
        }
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    companion object {
        /** The height of the system's status bar in px, from Android's status_bar_height dimen. */
        val statusBarHeight: Int
            get() {
                val resources = Resources.getSystem()
                val id = resources.getIdentifier("status_bar_height", "dimen", "android")
                // A zero id means the dimen was not found, and the height is then 0.
                return if (id > 0) resources.getDimensionPixelSize(id) else 0
            }

        fun with(activity: Activity): StatusBarHelper = StatusBarHelper(activity)
    }
}
