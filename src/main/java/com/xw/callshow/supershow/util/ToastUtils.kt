/*
 * Shows a short toast through the application context, so it works without an activity.
 */
package com.xw.callshow.supershow.util

import android.widget.Toast
import com.xw.callshow.supershow.app.CXMyApplication

object ToastUtils {
    fun showShort(msg: CharSequence?) {
        Toast.makeText(CXMyApplication.context, msg, Toast.LENGTH_SHORT).show()
    }
}
