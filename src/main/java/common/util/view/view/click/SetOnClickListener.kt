package common.util.view.view.click

import android.view.View

/**
 * Runs block on every click of view.
 */
fun setOnClickListener(view: View, block: () -> Unit) {
    view.setOnClickListener { block() }
}
