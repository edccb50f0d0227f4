/*
 * checkPermission calls action synchronously, on the caller's thread, before returning.
 */
package com.toolkit.common.core.ext

import android.app.Activity

object ClickUtils {

    /**
     * Runs action for activity; the app asks for no permission at this point, so it runs at once.
     */
    fun checkPermission(activity: Activity, action: () -> Unit) {
        action()
    }
}
