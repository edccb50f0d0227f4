/*
 * Writes debug and error messages to Logcat under the single tag "CallShow".
 */
package com.xw.callshow.supershow.util

import android.util.Log

object LogUtils {
    private const val TAG = "CallShow"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun e(msg: String) {
        Log.e(TAG, msg)
    }
}
