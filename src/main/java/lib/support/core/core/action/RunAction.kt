/*
 * runAction calls block on the caller's thread and returns after it.
 */
package lib.support.core.core.action

import android.app.Activity

/**
 * Runs the action block for activity, at once.
 */
fun runAction(activity: Activity, block: () -> Unit) {
    block()
}
