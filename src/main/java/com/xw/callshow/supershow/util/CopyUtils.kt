/*
 * Copies text to the system clipboard through the application context and confirms with a short
 * toast.
 */
package com.xw.callshow.supershow.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.xw.callshow.supershow.app.CXMyApplication

object CopyUtils {
    /** Puts the text on the system clipboard and tells the user. */
    fun toCopy(text: String?) {
        val clipboard = CXMyApplication.appContext()
            .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Null is copied as an empty string; "text" is only the clip's label.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text ?: ""))
        ToastUtils.showShort("已复制到剪贴板")
    }
}
