/*
 * Receives each scan match as a path with its size, then one end call.
 */
package com.oh.clean.module.common

/**
 * Called by libappclean from the scanning thread: once for each match, then onFinish once at the
 * end, also after a cancel.
 */
interface INativeCallback {
    fun onFound(path: String, size: Long)
    fun onFinish()
}
