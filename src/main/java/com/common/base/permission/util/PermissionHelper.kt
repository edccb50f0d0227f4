/*
 * Calls the block synchronously on the caller's thread, before requestPermission returns, whatever
 * the activity.
 */
package com.common.base.permission.util

import android.app.Activity

object PermissionHelper {

    /**
     * The callers name no permission to ask for, so block runs at once.
     */
    fun requestPermission(activity: Activity, block: () -> Unit) {
        block()
    }
}
