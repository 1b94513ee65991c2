package com.lorretec.device

import com.oh.clean.module.common.INativeCallback

/** Receives the files that the native junk scan finds. */
interface JunkScanCallback : INativeCallback

/** Receives every file that the native space scan walks. */
interface SpaceScanCallback : INativeCallback

/** Receives the APK files that the native scan finds. */
interface ApkScanCallback : INativeCallback
