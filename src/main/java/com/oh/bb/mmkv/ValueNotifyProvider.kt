/*
 * Builds content URIs under the mmkvnotify authority. The provider itself stores nothing,
 * answering queries with null and changes with 0.
 */
package com.oh.bb.mmkv

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

class ValueNotifyProvider : ContentProvider() {


    override fun onCreate(): Boolean {
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    object ValueNotifyUri {
        @JvmStatic
        fun buildUri(context: Context, path: String): Uri {
            return Uri.parse("content://${context.packageName}.oh.bb.mmkvnotify/$path")
        }
    }
}
