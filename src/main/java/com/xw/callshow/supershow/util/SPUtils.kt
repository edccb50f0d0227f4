/*
 * Reads and writes boolean flags through one lazily created instance, which opens the preferences
 * file from the application context on each access.
 */
package com.xw.callshow.supershow.util

import android.content.Context
import android.content.SharedPreferences
import com.xw.callshow.supershow.app.CXMyApplication

/**
 * Small flags kept in the SharedPreferences file "sp_utils".
 */
class SPUtils private constructor() {
    private val sp: SharedPreferences get() = CXMyApplication.appContext()
        .getSharedPreferences("sp_utils", Context.MODE_PRIVATE)

    fun getBoolean(key: String, defValue: Boolean): Boolean = sp.getBoolean(key, defValue)

    fun put(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }

    companion object {
        /**
         * lazy is synchronized by default, so all threads get the same instance.
         */
        private val singleton by lazy { SPUtils() }

        fun getInstance(): SPUtils = singleton
    }
}
