/*
 * Shows a modal dialog that asks for a custom category name and returns the trimmed text to the
 * caller. initView binds the input, its counter and both buttons. It also attaches a watcher that
 * removes spaces as they are typed and keeps the counter in the form length/10. The confirm button
 * reads the input again and trims it. A non-empty result goes to the listener's sure(content) and
 * the dialog closes; an empty one shows a toast and the dialog stays open.
 */
package com.xw.callshow.supershow.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.util.ToastUtils

class CXCustomCategoryDialog : Dialog {
    var listener: OnSelectButtonListener? = null
    val mcontext: Activity
    private var nickName: EditText? = null
    private var nickNameQuantity: TextView? = null

    constructor(context: Activity) : super(context, R.style.dialog_common_style) {
        this.mcontext = context
    }

    private fun initView() {

        nickName = findViewById(R.id.custom_category_input_nickname)
        nickNameQuantity = findViewById(R.id.custom_category_nickname_num)
        findViewById<View>(R.id.custom_category_btn_negative).setOnClickListener(mClickListener())
        findViewById<View>(R.id.custom_category_btn_positive).setOnClickListener(mClickListener())


        nickName?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The count is taken after spaces are removed, so "abc" shows 3/10. The watcher
                // only displays the count and does not cut the text.
                nickNameQuantity?.text = s.toString().length.toString() + "/10"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Splitting on spaces and joining the pieces removes every space, so "a b c"
                // becomes "abc". setText fires this watcher again, but the new text has no spaces,
                // so that pass changes nothing.
                if (s.toString().contains(" ")) {
                    val array = s?.toString()?.split(" ")
                    val sb = StringBuffer()
                    for (i in 0 until array?.size!!) {
                        sb.append(array.get(i))
                    }
                    nickName?.setText(sb.toString())

                    // start is where the change began. Typing a space after "ab" gives start 2,
                    // and the cleaned "ab" has length 2, so the cursor ends up at the end.
                    nickName?.setSelection(start)
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_custom_category)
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
        fun sure(content: String)
    }

    inner class mClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.custom_category_btn_negative -> this@CXCustomCategoryDialog.dismiss()
                R.id.custom_category_btn_positive ->  //确认
                {

                    // 获取输入文字
                    val editText = findViewById<EditText>(R.id.custom_category_input_nickname)
                    val input: String = editText.getText().toString()
                    val trim = input.trim()

                    // Whitespace-only input trims to empty and gets the toast. Because the dialog
                    // cannot be cancelled, it stays open until a name is entered or the negative
                    // button is pressed.
                    if (!TextUtils.isEmpty(trim)) {
                        listener?.sure(trim)
                        this@CXCustomCategoryDialog.dismiss()
                    } else {
                        ToastUtils.showShort("请输入类别")
                    }

                }
            }
        }
    }
}
