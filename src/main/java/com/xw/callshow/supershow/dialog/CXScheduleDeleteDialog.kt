package com.xw.callshow.supershow.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.xw.callshow.supershow.R

/**
 * Confirms deleting a schedule; for a repeating one it says that every repeat goes. sure() is
 * called, before the dialog closes, only for the confirm button; cancel and X just close it.
 */
class CXScheduleDeleteDialog(activity: Activity, private val isRepeat: Boolean) : Dialog(activity, R.style.dialog_common_style) {

    private var listener: OnSelectButtonListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_common_delete)
        setCanceledOnTouchOutside(false)
        window!!.attributes.gravity = Gravity.CENTER
        findViewById<TextView>(R.id.tv_common_delete_content).text = if (isRepeat) {
            "这是一个重复日程，删除后它的全部重复都将删除，确定删除吗？"
        } else {
            "确定删除这个日程吗？"
        }
        findViewById<View>(R.id.dialog_btn_negative).setOnClickListener { dismiss() }
        findViewById<View>(R.id.dialog_btn_x).setOnClickListener { dismiss() }
        findViewById<View>(R.id.dialog_btn_positive).setOnClickListener {
            listener?.sure()
            dismiss()
        }
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    interface OnSelectButtonListener {
        fun sure()
    }
}
