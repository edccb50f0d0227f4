/*
 * Maps taps on the trigonometric, inverse, π and capital keys to token strings passed to
 * presenter.onDigitBtnClicked. The presenter and handler come from the constructor when given,
 * else lazily from the JPScienceCalcFragment. Each key except capital also plays tapSoundPool
 * through CXSoundVibrationTool before its token is sent.
 */
package com.xw.callshow.supershow.ui.calculator

import android.os.Handler
import android.view.View
import android.widget.TextView
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.ui.base.BaseCXFragment

/**
 * Science keypad page that sends function tokens to the shared presenter. A key press cancels this
 * handler's pending MESSAGEID messages. A page the framework recreates gets neither and takes both
 * from the science calculator in its fragment manager.
 */
class CXFirstKindFragment(presenterCX: CXSciencePresenter? = null, handler: Handler? = null) : BaseCXFragment(),
    View.OnClickListener {
    /**
     * first throws if the parent manager holds no JPScienceCalcFragment; being lazy, this lookup
     * runs only when a constructor argument was null and the presenter or handler is first used.
     */
    private val science by lazy {
        parentFragmentManager.fragments.first { it is JPScienceCalcFragment } as JPScienceCalcFragment
    }
    /**
     * The constructor value wins, so a page built with arguments never touches the fragment
     * manager for its presenter.
     */
    private val presenter: CXSciencePresenter by lazy { presenterCX ?: science.presenterCX }
    private val mHandler: Handler by lazy { handler ?: science.mHandler }

    override fun setLayoutResId(): Int {
        return R.layout.cx_item_calculator_science_one
    }

    /**
     * Each id must exist in cx_item_calculator_science_one, or the lookup returns null and the call
     * fails.
     */
    override fun initView() {
        // requireView throws when there is no view, so initView must run after the layout has been
        // inflated.
        requireView().findViewById<TextView>(R.id.calc_btn_sin).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_cos).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_tan).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_cot).setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.calc_btn_capital).setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.calc_btn_sin_1).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_cos_1).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_tan_1).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_cot_1).setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.calc_btn_π).setOnClickListener(this)
    }

    override fun initData() {

    }

    override fun onClick(view: View?) {
        // view!! throws if onClick gets null. The capital key skips the cancel and flag reset
        // below, so pending MESSAGEID work still runs after it.
        if (view!!.id != R.id.calc_btn_capital) {
            mHandler.removeMessages(JPScienceCalcFragment.MESSAGEID)
            // Shared flag on JPScienceCalcFragment, set before the token reaches the presenter so
            // the presenter's handling already sees it as true.
            JPScienceCalcFragment.isCurrentValue = true
        }
        when (view.id) {
            R.id.calc_btn_π -> {
                CXSoundVibrationTool.startSoundAndVibrator(CXSoundVibrationTool.tapSoundPool)
                presenter.onDigitBtnClicked("π")
            }
            R.id.calc_btn_sin -> {
                CXSoundVibrationTool.startSoundAndVibrator(CXSoundVibrationTool.tapSoundPool)
                presenter.onDigitBtnClicked("sin")
            }

            R.id.calc_btn_sin_1 -> {
                CXSoundVibrationTool.startSoundAndVibrator(CXSoundVibrationTool.tapSoundPool)
                // Inverse functions use the base name with a "-1" suffix, such as sin-1, and the
                // presenter must recognise these exact strings.
                presenter.onDigitBtnClicked("sin-1")
            }

            R.id.calc_btn_cos -> {
                CXSoundVibrationTool.startSoundAndVibrator(CXSoundVibrationTool.tapSoundPool)
                presenter.onDigitBtnClicked("cos")
            }
            R.id.calc_btn_cos_1 -> {
                CXSoundVibrationTool.startSoundAndVibrator(CXSoundVibrationTool.tapSoundPool)
                presenter.onDigitBtnClicked("cos-1")
            }
            R.id.calc_btn_tan -> {
                CXSoundVibrationTool.startSoundAndVibrator(CXSoundVibrationTool.tapSoundPool)
                presenter.onDigitBtnClicked("tan")
            }
            R.id.calc_btn_tan_1 -> {
                CXSoundVibrationTool.startSoundAndVibrator(CXSoundVibrationTool.tapSoundPool)
                presenter.onDigitBtnClicked("tan-1")
            }
            R.id.calc_btn_cot -> {
                CXSoundVibrationTool.startSoundAndVibrator(CXSoundVibrationTool.tapSoundPool)
                presenter.onDigitBtnClicked("cot")
            }
            R.id.calc_btn_cot_1 -> {
                CXSoundVibrationTool.startSoundAndVibrator(CXSoundVibrationTool.tapSoundPool)
                presenter.onDigitBtnClicked("cot-1")
            }

            R.id.calc_btn_capital -> {
                // The capital key plays no sound and sends the literal token 大写 unchanged.
                presenter.onDigitBtnClicked("大写")
            }
            else -> {
            }
        }


    }


}
