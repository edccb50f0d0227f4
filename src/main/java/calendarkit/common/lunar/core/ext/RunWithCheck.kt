package calendarkit.common.lunar.core.ext

import android.app.Activity

/**
 * Runs the block for a tap only while the activity is still alive (not finishing, not
 * destroyed). A value of a function type with receiver, so both call forms are this one
 * declaration: `runWithCheck(activity) { }` and `activity.runWithCheck { }`.
 */
val runWithCheck: Activity.(block: () -> Unit) -> Unit = { block ->
    if (!isFinishing && !isDestroyed) block()
}
