package helper.launcher.launcher.internal

import android.app.Activity
import android.content.Intent
import java.io.Serializable

object ActivityLauncher {

    /**
     * Starts cls from activity with the given extras (String, number, Boolean or other
     * Serializable values).
     */
    fun launchActivity(activity: Activity, cls: Class<out Activity>, extras: Array<out Pair<String, Any?>>) {
        val intent = Intent(activity, cls)
        for ((key, value) in extras) {
            if (value is Serializable) {
                intent.putExtra(key, value)
            }
        }
        activity.startActivity(intent)
    }
}
