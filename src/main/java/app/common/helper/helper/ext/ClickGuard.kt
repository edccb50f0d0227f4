/*
 * Runs a click handler only while the activity is not finishing, so a tap that arrives as the
 * screen closes is dropped.
 */
package app.common.helper.helper.ext

import android.app.Activity

object ClickGuard {

    /**
     * Runs block for a click, unless the activity is already finishing.
     */
    fun runGuarded(activity: Activity, block: () -> Unit) {
        if (!activity.isFinishing) {
            block()
        }
    }
}
