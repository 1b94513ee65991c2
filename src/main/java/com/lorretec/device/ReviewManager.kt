/*
 * Keeps one lazily built ReviewManager whose main-thread handler acts only on message 2 and
 * ignores every other code. The flag is written before the store page opens, and the prefs getter
 * wraps the review store anew on every read.
 */
package com.lorretec.device

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message

/**
 * Asks for a store review: message 2 on [handler] marks the review as asked (FRVM) and opens the
 * app's store page.
 */
class ReviewManager private constructor() {

    val prefs: KeyValueStore
        get() = KeyValueStore.get("PREF_FILE_NAME_REVIEW")

    val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == 2) {
                prefs.putBoolean("FRVM", true)
                val context = AppGlobals.context
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        }
    }

    companion object {
        private val manager by lazy { ReviewManager() }

        fun getInstance(): ReviewManager = manager
    }
}

/** Whether the home screen was viewed in this process. */
object MainPageState {
    var viewed = false
}
