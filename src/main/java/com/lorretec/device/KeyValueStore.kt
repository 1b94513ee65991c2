/*
 * Wraps a private SharedPreferences file by name; get and getInstance both build a new wrapper
 * each call. Writes use apply, which updates the in-memory values at once and saves to disk in the
 * background.
 */
package com.lorretec.device

import android.content.Context
import android.content.SharedPreferences

/**
 * A named key-value store kept in the SharedPreferences file of that name.
 */
class KeyValueStore private constructor(name: String) {

    val mmkv: SharedPreferences? = AppGlobals.context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * Missing keys read as 0.
     */
    fun getLong(key: String): Long = mmkv?.getLong(key, 0L) ?: 0L

    fun putLong(key: String, value: Long) {
        mmkv?.edit()?.putLong(key, value)?.apply()
    }

    fun putBoolean(key: String, value: Boolean) {
        mmkv?.edit()?.putBoolean(key, value)?.apply()
    }

    fun putString(key: String, value: String) {
        mmkv?.edit()?.putString(key, value)?.apply()
    }

    companion object {
        fun get(name: String): KeyValueStore = KeyValueStore(name)

        fun getInstance(name: String): KeyValueStore = get(name)
    }
}
