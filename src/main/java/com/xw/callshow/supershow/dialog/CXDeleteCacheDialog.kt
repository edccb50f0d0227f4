/*
 * Confirmation dialog for clearing the cache: the confirm button runs the registered Linsten
 * callback and then closes the dialog, while the cancel button and close icon only close it.
 */
package com.xw.callshow.supershow.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.xw.callshow.supershow.R

class CXDeleteCacheDialog(private val context: Activity) : Dialog(context, R.style.DialogDeleteMyDefine),
    View.OnClickListener {
    private var mLinstener: Linsten? = null

    interface Linsten {
        fun onClick()
    }

    /***
     * 初始化
     */
    private fun initView() {
        findViewById<TextView>(R.id.dialog_delete_cache_sure_btn).setOnClickListener(this)
        findViewById<TextView>(R.id.dialog_delete_cache_cancel_btn).setOnClickListener(this)
        findViewById<ImageView>(R.id.dialog_delete_cache_close_iv).setOnClickListener(this)
    }

    /**
     * A null view yields a null id, which matches no branch, so nothing happens.
     */
    override fun onClick(view: View?) {
        val id: Int? = view?.id
        when (id) {
            R.id.dialog_delete_cache_sure_btn -> {
                // Without a registered listener, confirm only dismisses.
                if (mLinstener != null) {
                    mLinstener!!.onClick()
                }
                dismiss()
            }
            R.id.dialog_delete_cache_cancel_btn -> {
                dismiss()
            }
            R.id.dialog_delete_cache_close_iv -> {
                dismiss()
            }
        }
    }

    /***
     * 设置确认监听
     * @param linsten
     */
    public fun setSuListen(linsten: Linsten?) {
        mLinstener = linsten
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_cx_delete_cache_layout);
        // Outside taps and back press also close the dialog, without invoking the listener.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // Must follow setContentView, because initView looks up views in the inflated layout.
        initView()
    }
}
