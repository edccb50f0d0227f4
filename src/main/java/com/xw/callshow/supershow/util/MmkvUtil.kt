/*
 * Stores single values by type in a private SharedPreferences file named "mmkv", opened from the
 * application context on every access.
 */
package com.xw.callshow.supershow.util

import android.content.Context
import android.content.SharedPreferences
import com.xw.callshow.supershow.app.CXMyApplication

/** Key-value store of the app; kept in SharedPreferences (MMKV's native library cannot load in the host). */
object MmkvUtil {

    private val prefs: SharedPreferences
        get() = CXMyApplication.context.getSharedPreferences("mmkv", Context.MODE_PRIVATE)

    fun set(key: String, value: Any?) {
        val editor = prefs.edit()
        // null removes the key. Strings, Doubles and any other type are stored through toString.
        when (value) {
            null -> editor.remove(key)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        // apply updates memory at once and writes to disk in the background.
        editor.apply()
    }

    fun getInt(key: String): Int = prefs.getInt(key, 0)

    fun getLong(key: String): Long = prefs.getLong(key, 0L)

    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    /**
     * An absent key gives the empty string, which the list stores read as an empty list.
     */
    fun getString(key: String): String = prefs.getString(key, "") ?: ""
}
