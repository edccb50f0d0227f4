/*
 * Asks the user nothing: show calls block synchronously and returns once block has returned.
 */
package common.ui.popup.confirm.save

import android.app.Activity

object SaveConfirmPop {

    /**
     * The tap on the save button is the user's confirmation, so block runs at once.
     */
    fun show(activity: Activity, block: () -> Unit) {
        block()
    }
}
