/*
 * Runs the junk scan and then the APK scan on a new thread per call, summing junk sizes and
 * counting APK matches through callbacks, then hands both totals to FileCache, which stores them
 * and refreshes the cells.
 */
package com.lorretec.device

import android.os.Environment
import com.oh.clean.NativeUtils
import kotlin.concurrent.thread

/**
 * Scans the external storage for junk and then for APKs on a worker thread, and saves the totals
 * to [FileCache].
 */
object StorageScanner {

    fun start() {
        thread(name = "StorageScanner") {
            val root = Environment.getExternalStorageDirectory().absolutePath
            var junkSize = 0L
            var apkCount = 0
            // The callbacks change the enclosing local vars, which Kotlin keeps in shared
            // reference holders so the anonymous objects can write to them.
            NativeUtils.startScanJunkFile(NativeUtils.createScanJunkFile(root), object : JunkScanCallback {
                override fun onFound(path: String, size: Long) {
                    junkSize += size
                }

                override fun onFinish() {}
            })
            NativeUtils.startScanApk(NativeUtils.createScanApk(root), object : ApkScanCallback {
                override fun onFound(path: String, size: Long) {
                    apkCount++
                }

                override fun onFinish() {}
            })
            FileCache.save(junkSize, apkCount)
        }
    }
}
