/*
 * Shows a cancellable confirm dialog for deleting history, and calls the listener set through
 * setSureListener only when the delete button is pressed.
 */
package com.xw.callshow.supershow.ui.calculator

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.xw.callshow.supershow.R

class CXDeleteHistoryDialog(val activity: Activity) : Dialog(activity, R.style.AppDialog),
    View.OnClickListener {


    /**
     * Null until setSureListener is called; it is read only at click time, so it may be set before
     * or after the dialog is shown.
     */
    private var mLinstener: Linstener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_delete_history)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        this.initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_delete).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_cancel -> {
                dismiss()
            }

            // The listener runs before dismiss; if none was set, delete just closes the dialog
            // like cancel.
            R.id.tv_delete -> {
                mLinstener?.onClick()
                dismiss()
            }
        }
    }


    interface Linstener {
        fun onClick()
    }

    fun setSureListener(linstener: Linstener?) {
        mLinstener = linstener
    }
}
