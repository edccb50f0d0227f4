/*
 * Calls the block synchronously on the caller's thread before show returns, for any activity.
 */
package com.toolkit.base.common.util

import android.app.Activity

/**
 * Runs the block for the activity; it asks for no permission of its own, so the block runs at
 * once.
 */
object PermissionRequester {

    fun show(activity: Activity, block: () -> Unit) {
        block()
    }
}
