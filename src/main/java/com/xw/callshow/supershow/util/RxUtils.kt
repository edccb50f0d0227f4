/*
 * Debounces clicks on a view by keeping the last accepted click time inside its listener.
 */
package com.xw.callshow.supershow.util

import android.os.SystemClock
import android.view.View

object RxUtils {

    /** A repeat click on the same view within this interval is ignored. */
    private const val INTERVAL_MS = 500L

    fun doubleClick(view: View, onEvent: OnEvent) {
        // Starting at -INTERVAL_MS lets the first click pass even right after boot, when
        // elapsedRealtime is still small.
        var last = -INTERVAL_MS
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (now - last >= INTERVAL_MS) {
                last = now
                onEvent.onEventClick()
            }
        }
    }

    interface OnEvent {
        fun onEventClick()
    }
}
