/*
 * Wraps native size and scan functions from the appclean library, which the object's initializer
 * loads on first use. Each scan kind follows the same order: create, then start with a callback,
 * then an optional cancel, all keyed by the handle that create returns. Every wrapper catches any
 * Throwable, after which size calls return 0, create calls return -1, and start and cancel calls
 * do nothing.
 */
package com.oh.clean

import com.lorretec.device.ApkScanCallback
import com.lorretec.device.JunkScanCallback
import com.lorretec.device.SpaceScanCallback
import com.oh.clean.module.common.INativeCallback

object NativeUtils {

    /**
     * A result of 0 may mean an empty file or a failed native call, and the two cannot be told
     * apart here.
     */
    @Suppress("TooGenericExceptionCaught")
    fun getFileSize(path: String): Long {
        return try {
            nativeGetFileSize(path)
        } catch (t: Throwable) {
            0
        }
    }

    @Suppress("TooGenericExceptionCaught")
    fun getDirSize(path: String): Long {
        return try {
            nativeGetDirSize(path)
        } catch (t: Throwable) {
            0
        }
    }

    /**
     * Every create call passes the same flags value 8 to native code. A -1 result marks failure
     * rather than a handle.
     */
    @Suppress("TooGenericExceptionCaught")
    fun createScanJunkFile(rootPath: String): Long {
        return try {
            nativeCreateScanJunkFile(rootPath, 8)
        } catch (t: Throwable) {
            -1
        }
    }

    /**
     * Errors thrown from native code, such as UnsatisfiedLinkError, are dropped, so the callback
     * may never be called and the caller gets no signal.
     */
    @Suppress("TooGenericExceptionCaught")
    fun startScanJunkFile(handle: Long, callback: JunkScanCallback) {
        try {
            nativeStartScanJunkFile(handle, callback)
        } catch (t: Throwable) {
        }
    }

    @Suppress("TooGenericExceptionCaught")
    fun cancelScanJunkFile(handle: Long) {
        try {
            nativeCancelScanJunkFile(handle)
        } catch (t: Throwable) {
        }
    }

    @Suppress("TooGenericExceptionCaught")
    fun createScanSpace(rootPath: String): Long {
        return try {
            nativeCreateScanSpace(rootPath, 8)
        } catch (t: Throwable) {
            -1
        }
    }

    @Suppress("TooGenericExceptionCaught")
    fun startScanSpace(handle: Long, callback: SpaceScanCallback) {
        try {
            nativeStartScanSpace(handle, callback)
        } catch (t: Throwable) {
        }
    }

    @Suppress("TooGenericExceptionCaught")
    fun cancelScanSpace(handle: Long) {
        try {
            nativeCancelScanSpace(handle)
        } catch (t: Throwable) {
        }
    }

    @Suppress("TooGenericExceptionCaught")
    fun createScanApk(rootPath: String): Long {
        return try {
            nativeCreateScanApk(rootPath, 8)
        } catch (t: Throwable) {
            -1
        }
    }

    @Suppress("TooGenericExceptionCaught")
    fun startScanApk(handle: Long, callback: ApkScanCallback) {
        try {
            nativeStartScanApk(handle, callback)
        } catch (t: Throwable) {
        }
    }

    @Suppress("TooGenericExceptionCaught")
    fun cancelScanApk(handle: Long) {
        try {
            nativeCancelScanApk(handle)
        } catch (t: Throwable) {
        }
    }

    private external fun nativeGetFileSize(path: String): Long
    private external fun nativeGetDirSize(path: String): Long

    private external fun nativeCreateScanJunkFile(rootPath: String, flags: Int): Long
    /**
     * The public start methods take JunkScanCallback, SpaceScanCallback or ApkScanCallback and
     * pass it here as INativeCallback, so native code sees only that interface.
     */
    private external fun nativeStartScanJunkFile(handle: Long, callback: INativeCallback)
    private external fun nativeCancelScanJunkFile(handle: Long)

    private external fun nativeCreateScanSpace(rootPath: String, flags: Int): Long
    private external fun nativeStartScanSpace(handle: Long, callback: INativeCallback)
    private external fun nativeCancelScanSpace(handle: Long)

    private external fun nativeCreateScanApk(rootPath: String, flags: Int): Long
    private external fun nativeStartScanApk(handle: Long, callback: INativeCallback)
    private external fun nativeCancelScanApk(handle: Long)

    init {
        // The library loads when NativeUtils is first accessed, before any wrapper runs and
        // outside the wrappers' try blocks.
        System.loadLibrary("appclean")
    }
}
