/*
 * Asks for read and write storage together through RxPermissions and passes the outcome to a plain
 * callback.
 */
package vendor.common.lib.core.util

import android.Manifest
import android.annotation.SuppressLint
import androidx.fragment.app.FragmentActivity
import com.tbruyelle.rxpermissions2.RxPermissions

object EasyPermissionUtils {

    /** Asks for the storage permissions and runs onGranted once both are granted. */
    @SuppressLint("CheckResult")
    fun STORAGE_PERMISSION(activity: FragmentActivity, onGranted: () -> Unit) {
        // request emits one Boolean, true only if both permissions are granted; when it is false,
        // onGranted is skipped.
        RxPermissions(activity)
            .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe { granted -> if (granted) onGranted() }
    }
}
