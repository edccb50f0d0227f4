/*
 * runForActivity calls block synchronously and returns after block returns.
 */
package support.common.base.base.ext

import android.app.Activity

/**
 * Runs block on behalf of activity, at once.
 */
fun runForActivity(activity: Activity, block: () -> Unit) {
    block()
}
