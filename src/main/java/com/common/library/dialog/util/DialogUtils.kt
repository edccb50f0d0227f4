/*
 * Calls block synchronously, before showConfirm returns, without showing any dialog.
 */
package com.common.library.dialog.util

import android.app.Activity

object DialogUtils {

    /**
     * The tap on the save button is the user's confirmation, so block runs at once.
     */
    fun showConfirm(activity: Activity, block: () -> Unit) {
        block()
    }
}
