/*
 * Runs a basic calculator screen: the digit and operator buttons feed tokens to a
 * CXSciencePresenter, which reports back through an InputJPListener with the current value, the
 * formula text, equal results and capital requests. On an equal result the fragment builds a
 * spoken form of the number with MoneyUtil.toChinese and plays it one character at a time through
 * a main-looper Handler. It also stores a CXHistory record whose id is a counter kept in MMKV. The
 * flag isCurrentValue blocks repeated "=" presses until new input arrives, and a one-shot layout
 * listener sizes the history popup. presenterCX is created in initView and every button path uses
 * it with !!, so initView must have run before any button is pressed.
 */
package com.xw.callshow.supershow.ui.calculator

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.dialog.CXCapitalDialog
import com.xw.callshow.supershow.model.CXHistory
import com.xw.callshow.supershow.ui.base.BaseCXFragment
import com.xw.callshow.supershow.util.CopyUtils
import com.xw.callshow.supershow.util.HistoryPopUtil
import com.xw.callshow.supershow.util.LogUtils
import com.xw.callshow.supershow.util.MmkvUtil
import com.xw.callshow.supershow.util.MoneyUtil
import com.xw.callshow.supershow.util.NumberUtils
import com.xw.callshow.supershow.util.SizeUtils
import com.xw.callshow.supershow.view.CaEditText
import calclib.core.base.common.popup.ChildLayoutPopupWindow
import calclib.core.base.common.result.ResultValidator

class CXBasicCalcFragment: BaseCXFragment(), View.OnClickListener {
    private var presenterCX: CXSciencePresenter? = null
    override fun setLayoutResId(): Int {
        return R.layout.ca_basic_frag_cx
    }

    override fun initData() {
        // Binds buttons 0 to 9 through CALCULATOR.buttonIds, and each listener captures its own i
        // as the digit token. Digits bypass the shared onClick, so they repeat its effects here.
        for (i in 0..9) {
            requireView().findViewById<TextView>(CalcNumpadCXLayout.CALCULATOR.buttonIds[i]).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // New input re-enables "=", which onEqualResult disabled.
                        isCurrentValue = true
                        // Stops any result readout in progress. num is not reset here, but
                        // onEqualResult resets it before starting the next readout.
                        mHandler.removeMessages(MESSAGEID)
                        CXSoundVibrationTool.startSoundAndVibrator(i.toString())
                        presenterCX!!.onDigitBtnClicked(i.toString())
                    }
                }
            )
        }
        // Operator, edit and equal keys all go through this fragment's onClick.
        requireView().findViewById<TextView>(R.id.calc_btn_add).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_sub).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_mul).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_div).setOnClickListener(this)
        requireView().findViewById<CalcEraseCXButton>(R.id.calc_btn_erase).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_clear).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_brackets_right).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_decimal).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.calc_btn_equal).setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.calc_btn_brackets).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_percent).setOnClickListener(this)
        // Copy, history and capital are left out of onClick's readout-cancel and isCurrentValue
        // logic.
        requireView().findViewById<Button>(R.id.calc_btn_copy).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.calc_btn_history).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.calc_btn_capital).setOnClickListener(this)

    }

    /**
     * integerChinese holds the text being read aloud. num is the index of the last character
     * played, and -1 means none has been played yet.
     */
    var integerChinese = ""
    var num = -1
    private val MESSAGEID = 200
    //逐字播报结果，每500毫秒播一个字
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MESSAGEID -> {
                    // Clearing pending messages before reposting keeps at most one readout step
                    // queued.
                    removeMessages(MESSAGEID)
                    num++
                    if (num < integerChinese.length) {//表示还可以继续说
                        CXSoundVibrationTool.playSound(integerChinese[num].toString())
                        sendEmptyMessageDelayed(MESSAGEID, 500)
                    }
                }
            }
        }
    }

    override fun initView() {
        presenterCX = CXSciencePresenter()
        presenterCX!!.setOnInputListener(
            object : CXSciencePresenter.InputJPListener {

                // Input updates switch the text back to the input colour, and onEqualResult
                // switches it to the result colour.
                override fun onCurrentValue(currentValue: String?) {
                    requireView().findViewById<CaEditText>(R.id.et_ca_input)
                        .setTextColor(resources.getColor(R.color.ca_cal_input_text_cx))
                    requireView().findViewById<CaEditText>(R.id.et_ca_input)
                        .setText(currentValue)
                }

                override fun onExpression(expression: String) {
                    requireView().findViewById<TextView>(R.id.tv_ca_formula).apply {
                        text = expression
                    }
                }

                override fun onEqualResult(result: String?) {
                    // Disables "=" until another key sets the flag back to true, so the same
                    // result is not computed, spoken and saved twice.
                    isCurrentValue = false
                    requireView().findViewById<CaEditText>(R.id.et_ca_input)
                        .setTextColor(resources.getColor(R.color.ca_cal_input_equal_text_cx))
                    // Null or error results skip both the readout and the history record.
                    if (result != null && !ResultValidator.isErrorResult(result)) {
                        var floats: String
                        val decimal = result.indexOf(".")
                        var integers: String //整数
                        // When the string has a "." at index 1 or later, it is split into integer
                        // and fraction parts. If there is no ".", or it sits at index 0, the whole
                        // string is treated as the integer part. For example, "-3.25" splits into
                        // "-3" and "25", and then the sign is moved into minus, leaving "3".
                        if (decimal > 0) {
                            integers = result.substring(0, result.indexOf("."))
                            floats = result.substring(result.indexOf(".") + 1)
                        } else {
                            integers = result
                            floats = ""
                        }
                        var minus = ""
                        if (integers.startsWith("-")) {
                            integers = integers.substring(1)
                            minus = "-"
                        }
                        // Integer parts longer than 16 digits are not spoken, but the history
                        // record below is still saved.
                        if (integers.length <= 16) {
                            integerChinese = if (TextUtils.isEmpty(floats)) {
                                // Zero is kept as "0" instead of going through toChinese. The sign
                                // and the raw fraction digits are appended around the converted
                                // integer part.
                                minus + if (integers == "0")
                                    "0"
                                else
                                    MoneyUtil.toChinese(integers)
                            } else {
                                minus + (if (integers == "0")
                                    "0"
                                else
                                    MoneyUtil.toChinese(integers)) + "." + floats
                            }
                            if (!TextUtils.isEmpty(integerChinese)) {
                                // Restarts the readout from the first character, which plays after
                                // 500 ms.
                                num = -1
                                mHandler.removeMessages(MESSAGEID)
                                mHandler.sendEmptyMessageDelayed(MESSAGEID, 500)
                            }
                        }

                        // Reads the last history id, adds one and writes it back before building
                        // the record, so each saved result gets the next number in sequence.
                        var mLocalBasicId = MmkvUtil.getInt("basic_history_id")
                        mLocalBasicId = mLocalBasicId + 1
                        MmkvUtil.set("basic_history_id", mLocalBasicId)
                        // The record takes the formula and input text exactly as they are
                        // currently displayed, with the current time.
                        val temHistory = CXHistory(
                            1,
                            mLocalBasicId,
                            requireView().findViewById<TextView>(R.id.tv_ca_formula).text.toString(),
                            requireView().findViewById<CaEditText>(R.id.et_ca_input).text.toString(),
                            System.currentTimeMillis(),
                            false
                        )
                        CXBasicHistoryUtils.insertHistory(temHistory)
                    }
                }
                override fun onFunctionCapital() {
                    // An empty display counts as "0", and commas are stripped, so "1,234.5"
                    // becomes "1234.5".
                    val value = if (TextUtils.isEmpty(requireView().findViewById<CaEditText>(R.id.et_ca_input)
                            .text.toString())
                    ){
                        "0"
                    }else{
                        requireView().findViewById<CaEditText>(R.id.et_ca_input).text.toString().replace(",", "")
                    }
                    // Negative values and values starting with "N" get a toast instead of the
                    // capital dialog.
                    if (NumberUtils.isNumber(value) && !value.startsWith("-") && !value.startsWith("N")) {
                        CXCapitalDialog(requireActivity(),value).show()
                    } else {
                        Toast.makeText(activity, "不是数字格式！", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        )
        // The listener removes itself on its first call, so popHeight is computed once after the
        // first layout pass.
        requireView().findViewById<LinearLayout>(R.id.ll_input_top).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                requireView().findViewById<LinearLayout>(R.id.ll_input_top).viewTreeObserver.removeOnGlobalLayoutListener(this)
                // r is filled, but only its top is logged. The height is taken from the default
                // display instead.
                val r = Rect()
                requireActivity().window.decorView.getWindowVisibleDisplayFrame(r)
                val screenHeight = requireActivity().windowManager.defaultDisplay.height
                LogUtils.e( "screen height "+  screenHeight)
                val keypadHeight = requireView().findViewById<LinearLayout>(R.id.ll_input_top).height
                LogUtils.e( "ll height $keypadHeight")
                LogUtils.e( "reHeight height ${r.top}")
                // The popup height is the screen height minus the input area and a 43dp margin.
                // For example, with a 2000 px screen, a 600 px input area and 43dp at 3x density
                // (129 px), this gives 1271 px.
                popHeight = screenHeight - keypadHeight - SizeUtils.dp2px(43f)
                LogUtils.e( "pop height $popHeight")
            }
        })
    }

    /**
     * True once there has been new input since the last result. While it is false, "=" is ignored.
     */
    private var isCurrentValue = true
    override fun onClick(v: View) {
        // Every key except copy, history and capital cancels the readout, and every key except "="
        // itself re-enables "=".
        if(v.id != R.id.calc_btn_copy && v.id != R.id.calc_btn_history && v.id != R.id.calc_btn_capital){
            mHandler.removeMessages(MESSAGEID)
            if (v.id != R.id.calc_btn_equal)
                isCurrentValue = true
        }
        when (v.id) {
            R.id.calc_btn_add -> {
                CXSoundVibrationTool.startSoundAndVibrator(R.id.calc_btn_add)
                presenterCX!!.onDigitBtnClicked("+")
            }
            R.id.calc_btn_sub -> {
                CXSoundVibrationTool.startSoundAndVibrator(R.id.calc_btn_sub)
                presenterCX!!.onDigitBtnClicked("-")
            }
            R.id.calc_btn_mul -> {
                CXSoundVibrationTool.startSoundAndVibrator(R.id.calc_btn_mul)
                presenterCX!!.onDigitBtnClicked("×")
            }
            R.id.calc_btn_div -> {
                CXSoundVibrationTool.startSoundAndVibrator(R.id.calc_btn_div)
                presenterCX!!.onDigitBtnClicked("÷")
            }
            R.id.calc_btn_erase -> {
                CXSoundVibrationTool.startSoundAndVibrator(R.id.calc_btn_erase)
                // Erase and clear differ only in the mode constant passed to the presenter.
                presenterCX!!.onClean(presenterCX!!.GRADUALLY_CLEAN)
            }
            R.id.calc_btn_clear -> {
                CXSoundVibrationTool.startSoundAndVibrator(R.id.calc_btn_clear)
                presenterCX!!.onClean(presenterCX!!.ALL_CLEAN)
            }
            R.id.calc_btn_brackets -> {
                CXSoundVibrationTool.startSoundAndVibrator(CXSoundVibrationTool.bracketSoundPool)
                presenterCX!!.onDigitBtnClicked("(")
            }
            R.id.calc_btn_brackets_right -> {
                CXSoundVibrationTool.startSoundAndVibrator(CXSoundVibrationTool.bracketSoundPool)
                presenterCX!!.onDigitBtnClicked(")")
            }
            R.id.calc_btn_decimal -> {
                CXSoundVibrationTool.startSoundAndVibrator(".")
                presenterCX!!.onDigitBtnClicked(".")
            }
            R.id.calc_btn_percent -> {
                CXSoundVibrationTool.startSoundAndVibrator(CXSoundVibrationTool.centSoundPool)
                presenterCX!!.onDigitBtnClicked("%")
            }
            R.id.calc_btn_equal -> {
                // Repeated "=" presses straight after a result return here without sound or
                // evaluation.
                if (!isCurrentValue) return
                CXSoundVibrationTool.startSoundAndVibrator(R.id.calc_btn_equal)
                presenterCX!!.onDigitBtnClicked("=")

            }
            R.id.calc_btn_copy -> {
                // An empty display copies "0". Otherwise the displayed text is copied as shown,
                // including any commas.
                val input: String? = requireView().findViewById<CaEditText>(R.id.et_ca_input).text.toString()
                val number = if (input?.length == 0){
                    "0"
                }else{
                   input
                }
                CopyUtils.toCopy(number)

            }
            R.id.calc_btn_history -> {
                // A new popup is built on each press using popHeight. If the layout listener has
                // not fired yet, popHeight is still 0.
                mHistoryPopupWindow = HistoryPopUtil.initHistoryPopuWindow(requireActivity(),popHeight,0)
                mHistoryPopupWindow?.showAsDropDown(requireView().findViewById<LinearLayout>(R.id.ll_input_top))
            }
            R.id.calc_btn_capital -> {
                // Capital is sent to the presenter as the "大写" token and, unlike the other keys,
                // plays no sound.
                presenterCX?.onDigitBtnClicked("大写")
            }
        }

    }
    private var mHistoryPopupWindow: ChildLayoutPopupWindow? = null
    private var popHeight :Int = 0
    override fun onDestroy() {
        super.onDestroy()
        // Drops any queued readout steps so the handler does not keep playing after the fragment
        // is destroyed.
        mHandler.removeCallbacksAndMessages(null)

    }
}
