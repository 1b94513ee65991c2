package com.lorretec.device

import android.content.Context
import android.content.SharedPreferences

/**
 * A named key-value store kept in the SharedPreferences file of that name.
 */
class AppContext private constructor(name: String) {

    val mmkv: SharedPreferences? = AppGlobals.context.getSharedPreferences(name, Context.MODE_PRIVATE)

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
        fun get(name: String): AppContext = AppContext(name)

        fun getInstance(name: String): AppContext = get(name)
    }
}

typealias KeyValueStore = AppContext
