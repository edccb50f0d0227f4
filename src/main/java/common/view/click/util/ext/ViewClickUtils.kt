package common.view.click.util.ext

import android.view.View

object ViewClickUtils {

    /**
     * Runs action on every click of view; a later call replaces the earlier action.
     */
    fun setClick(view: View?, action: () -> Unit) {
        view?.setOnClickListener { action() }
    }
}
