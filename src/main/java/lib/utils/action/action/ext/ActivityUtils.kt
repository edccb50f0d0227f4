/*
 * ActivityUtils.runAction calls block synchronously and returns once block returns.
 */
package lib.utils.action.action.ext

import android.app.Activity

object ActivityUtils {

    /**
     * Runs the action block for activity, at once.
     */
    fun runAction(activity: Activity, block: () -> Unit) {
        block()
    }
}
