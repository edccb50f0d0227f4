/*
 * getClicks counts nothing and calls callback synchronously, so the tab action follows the tap
 * directly.
 */
package cxsource.sdk.config.core

import android.app.Activity

object ActivityHelper {
    /** Hook for a tab tap on the calculator: nothing is counted in this app, the callback runs. */
    fun getClicks(activity: Activity, callback: () -> Unit) {
        callback()
    }
}
