/*
 * Hands out a binder through ContentProvider.call and stores the provider's context in
 * MonitorGlobals when the provider is created. The data methods do nothing and return null or 0.
 */
package com.oh.batterymonitor

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import androidx.core.app.BundleCompat
import com.lorretec.device.BatteryStateManager
import com.lorretec.device.MonitorGlobals

class MonitorProvider : ContentProvider() {

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
        val bundle = Bundle()
        // Any other method name yields an empty bundle. A matching one carries
        // BatteryStateManager.instance under EXTRA_KEY_BINDER, so a caller can obtain the binder
        // through the provider.
        if ("METHOD_GET_BATTERY_STATE_MANAGER" == method) {
            BundleCompat.putBinder(bundle, "EXTRA_KEY_BINDER", BatteryStateManager.instance)
        }
        return bundle
    }

    override fun onCreate(): Boolean {
        // A provider's onCreate runs on the main thread as its process starts, so
        // MonitorGlobals.context is set early.
        MonitorGlobals.context = context!!
        return true
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }
}
