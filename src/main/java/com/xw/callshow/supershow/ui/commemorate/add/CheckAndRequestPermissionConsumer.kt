/*
 * Handles one RxPermissions result for the add-schedule screen. A granted permission goes straight
 * to adding a schedule. A denied one shows a reminder dialog whose two choices either still add
 * the schedule or open system settings.
 */
package com.xw.callshow.supershow.ui.commemorate.add

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.xw.callshow.supershow.dialog.CXCancelReminderDialog
import com.tbruyelle.rxpermissions2.Permission
import com.common.base.permission.util.PermissionHelper
import io.reactivex.functions.Consumer

internal class CheckAndRequestPermissionConsumer(
    private val fragment: AddScheduleFragment
) : Consumer<Permission> {
    override fun accept(permission: Permission) {
        // The branch runs only from the lambda passed to PermissionHelper.requestPermission.
        PermissionHelper.requestPermission(fragment.requireActivity()) {
            if (permission.granted) {
                //用户已经同意该权限
                fragment.toAddSchedule()
            } else {
                //用户拒绝了该权限，询问是否要重新授权
                val dialog = CXCancelReminderDialog(fragment.requireActivity(), "为确保日程正常提醒，需要您授权相应的储存权限！")
                dialog.setOpenListen(object : CXCancelReminderDialog.Linsten {
                    override fun cancel() {
                        // Declining does not block the user, so the schedule is added even without
                        // the permission.
                        fragment.toAddSchedule()
                    }
                    override fun open() {
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        // The package-scheme URI makes the details-settings intent open this app's
                        // own page.
                        val uri = Uri.fromParts("package", fragment.requireActivity().packageName, null)
                        intent.data = uri
                        fragment.startActivity(intent)
                    }
                })
                dialog.show()
            }
        }
    }
}
