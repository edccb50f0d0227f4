/*
 * Shows a modal confirmation dialog with a caller-supplied message and reports only the positive
 * choice. onCreate inflates the layout, blocks back-key and outside-touch dismissal, centers the
 * window and then runs initView, which binds all three buttons to mClickListener and fills in the
 * message text. The negative and close buttons only dismiss; the positive button calls the
 * listener's sure() before dismissing, so the listener must be set before the user taps.
 */
package com.xw.callshow.supershow.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.xw.callshow.supershow.R

class CXCommonDeleteDialog : Dialog {
    var listener: OnSelectButtonListener? = null
    val mcontext: Activity
    private val message: String

    constructor(context: Activity,message: String) : super(context,R.style.dialog_common_style) {
        this.mcontext = context
        this.message =message
    }

    private fun initView() {
        findViewById<View>(R.id.dialog_btn_negative).setOnClickListener(mClickListener())
        findViewById<View>(R.id.dialog_btn_x).setOnClickListener(mClickListener())
        findViewById<View>(R.id.dialog_btn_positive).setOnClickListener(mClickListener())
        var view = findViewById<TextView>(R.id.tv_common_delete_content)
        view.text=message;
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_common_delete)
        // With both turned off, the three buttons are the only way to close the dialog.
        this.setCanceledOnTouchOutside(false)
        this.setCancelable(false)
        val window = window
        val lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        initView()
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }


    interface OnSelectButtonListener {
        fun sure()
    }

    inner class mClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.dialog_btn_negative,R.id.dialog_btn_x ->  //取消
                    this@CXCommonDeleteDialog.dismiss()
                R.id.dialog_btn_positive ->  //确认
                {
                    // If no listener is set, the tap still closes the dialog but notifies no one.
                    listener?.sure()
                    this@CXCommonDeleteDialog.dismiss()
                }
            }
        }
    }


}
