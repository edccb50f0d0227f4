/*
 * No dialog is shown and no result is awaited: block runs synchronously, before runWithPermission
 * returns.
 */
package thirdparty.android.core.app.ext

import android.app.Activity

/**
 * Runs the block for the activity; it asks for no permission of its own (the caller has already
 * been through the storage request), so the block runs at once.
 */
object PermissionRequester {

    fun runWithPermission(activity: Activity, block: () -> Unit) {
        block()
    }
}
