/*
 * execute calls block synchronously, returning only after block returns.
 */
package vendor.lib.support.support.action

import android.app.Activity

object ActionRunner {

    /**
     * Runs the action block for activity, at once.
     */
    fun execute(activity: Activity, block: () -> Unit) {
        block()
    }
}
