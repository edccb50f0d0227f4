/*
 * Help dialog with a single confirm button; the back key and taps outside close it too.
 */
package com.xw.callshow.supershow.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import com.xw.callshow.supershow.R

/**
 * Opened by a long press on the angle key: tells what 角度制 and 弧度制 mean for the
 * trigonometric keys and how the key switches between them.
 */
class CXAngleChangeDialog(val activity: Activity) : Dialog(activity, R.style.CustomDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cx_dialog_angle_change)
        // Closing can come from three places: outside taps, the back key and tv_sure.
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        findViewById<TextView>(R.id.tv_sure).setOnClickListener { dismiss() }
    }
}
