/*
 * Holds the one process-wide context that the stores and helpers read.
 */
package com.lorretec.device

import android.content.Context

/**
 * The application context, set by the application class (and by MonitorProvider, which may be
 * created first).
 */
object AppGlobals {
    /**
     * Reading this lateinit before it is set throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context
}

typealias MonitorGlobals = AppGlobals
