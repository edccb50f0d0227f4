/*
 * runWithPermission calls block synchronously on the caller's thread and returns only after block
 * has returned.
 */
package lib.common.calendar.calendar.util

import android.app.Activity

/**
 * Runs the block for the activity; it asks for no permission of its own, so the block runs at
 * once.
 */
object PermissionUtils {

    fun runWithPermission(activity: Activity, block: () -> Unit) {
        block()
    }
}
