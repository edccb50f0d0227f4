/*
 * Confirmation dialog for leaving unsaved work, with fixed text and two buttons. The caller
 * registers a listener, and the leave button calls it and then closes the dialog.
 */
package com.xw.callshow.supershow.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.xw.callshow.supershow.R

/**
 * Asks whether to leave a screen without saving. sure() is called, before the dialog closes, only
 * for the leave button; cancel just closes it.
 */
class CXAddSignOutDialog(activity: Activity) : Dialog(activity, R.style.dialog_common_style) {

    /**
     * Nullable; with no listener the leave button only closes the dialog.
     */
    private var listener: OnSelectButtonListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_add_sign_out)
        // Outside taps are ignored, but the back key still cancels, since the dialog stays
        // cancelable.
        setCanceledOnTouchOutside(false)
        // Dialog creates its window in its constructor, so the window is not null here.
        window!!.attributes.gravity = Gravity.CENTER
        findViewById<TextView>(R.id.add_sign_out_content).text = "内容尚未保存，确定要退出吗？"
        findViewById<View>(R.id.add_sign_out_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<View>(R.id.add_sign_out_sure).setOnClickListener {
            // The callback runs while the dialog is still showing, before it closes.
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
