/*
 * Keeps the junk size and APK count of the last scan in memory and in a preferences store, and
 * refreshes the adapter that shows them. Both load and save go through show, which sets the fields
 * and notifies the adapter together in one block posted to the main thread.
 */
package com.lorretec.device

import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView

/**
 * The totals of the last storage scan: saved in a store, and shown by the home screen's cells.
 */
object FileCache {
    private const val STORE = "PREF_FILE_NAME_FILE_CACHE"

    var junkSize = 0L
    var apkCount = 0

    /** The adapter of the cells that show the totals. */
    var shownIn: RecyclerView.Adapter<*>? = null

    fun load() {
        val store = KeyValueStore.get(STORE)
        // Missing keys read as 0, so before the first save the cells show zero.
        show(store.getLong("JUNK_SIZE"), store.getLong("APK_COUNT").toInt())
    }

    fun save(junkSize: Long, apkCount: Int) {
        val store = KeyValueStore.get(STORE)
        store.putLong("JUNK_SIZE", junkSize)
        store.putLong("APK_COUNT", apkCount.toLong())
        show(junkSize, apkCount)
    }

    private fun show(junkSize: Long, apkCount: Int) {
        Handler(Looper.getMainLooper()).post {
            this.junkSize = junkSize
            this.apkCount = apkCount
            shownIn?.notifyDataSetChanged()
        }
    }
}
