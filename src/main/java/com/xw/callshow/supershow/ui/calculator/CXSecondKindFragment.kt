/*
 * Sends power, percent, bracket, mod, square, cube, root and ln keys to the presenter as token
 * strings. Before the token is dispatched, every click cancels the handler's pending MESSAGEID
 * messages and sets isCurrentValue, even a click on an id not listed. The first page differs here,
 * because it exempts its capital key.
 */
package com.xw.callshow.supershow.ui.calculator

import android.os.Handler
import android.view.View
import android.widget.TextView
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.ui.base.BaseCXFragment

/**
 * Second science keypad page, wired like CXFirstKindFragment to a shared presenter and handler,
 * which a recreated page takes from the science calculator in its fragment manager.
 */
class CXSecondKindFragment(presenterCX: CXSciencePresenter? = null, handler: Handler? = null) : BaseCXFragment(),
    View.OnClickListener {

    /**
     * Resolved only when a constructor argument is missing; first throws NoSuchElementException if
     * no JPScienceCalcFragment is in the parent fragment manager.
     */
    private val science by lazy {
        parentFragmentManager.fragments.first { it is JPScienceCalcFragment } as JPScienceCalcFragment
    }
    private val presenter: CXSciencePresenter by lazy { presenterCX ?: science.presenterCX }
    /**
     * Falls back to science.mHandler; removeMessages in onClick reaches only messages queued on
     * whichever handler is chosen here.
     */
    private val mHandler: Handler by lazy { handler ?: science.mHandler }

    override fun setLayoutResId(): Int {
        return R.layout.cx_item_calculator_science_tw
    }

    /**
     * Each id must exist in cx_item_calculator_science_tw, or the lookup returns null and the call
     * fails.
     */
    override fun initView() {


        // Every listener is this fragment, so onClick tells keys apart by view id; requireView
        // throws if the view does not exist yet.
        requireView().findViewById<TextView>(R.id.calc_btn_power).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_percent).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_brackets_left).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_brackets_right).setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.calc_btn_mod).setOnClickListener(this)




        requireView().findViewById<TextView>(R.id.calc_btn_X_2).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_X_3).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_prescribe_2).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_prescribe_3).setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.calc_btn_ln).setOnClickListener(this)


    }

    /**
     * Nothing to load; the page holds no state beyond the lazily resolved presenter and handler.
     */
    override fun initData() {

    }


    override fun onClick(view: View?) {
        // Cancelling first means a message queued by an earlier key cannot be delivered after this
        // token is entered.
        mHandler.removeMessages(JPScienceCalcFragment.MESSAGEID)
        JPScienceCalcFragment.isCurrentValue = true
        // view!! throws NullPointerException if onClick is called with null.
        when (view!!.id) {
            R.id.calc_btn_power -> {
                CXSoundVibrationTool.startSoundAndVibrator(CXSoundVibrationTool.tapSoundPool)
                presenter.onDigitBtnClicked("^")
            }

            // Percent passes centSoundPool and both brackets pass bracketSoundPool to startSoundAndVibrator.
            // Every other key here passes tapSoundPool.
            R.id.calc_btn_percent -> {
                CXSoundVibrationTool.startSoundAndVibrator(CXSoundVibrationTool.centSoundPool)
                presenter.onDigitBtnClicked("%")
            }

            R.id.calc_btn_brackets_left -> {
                CXSoundVibrationTool.startSoundAndVibrator(CXSoundVibrationTool.bracketSoundPool)
                presenter.onDigitBtnClicked("(")
            }

            R.id.calc_btn_brackets_right -> {
                CXSoundVibrationTool.startSoundAndVibrator(CXSoundVibrationTool.bracketSoundPool)
                presenter.onDigitBtnClicked(")")
            }

            R.id.calc_btn_mod -> {
                CXSoundVibrationTool.startSoundAndVibrator(CXSoundVibrationTool.tapSoundPool)
                presenter.onDigitBtnClicked("mod")
            }

            R.id.calc_btn_X_2 -> {
                CXSoundVibrationTool.startSoundAndVibrator(CXSoundVibrationTool.tapSoundPool)
                // Squares and cubes go out as x2 and x3, while the roots put the degree first, as
                // 2√ and 3√, so the presenter must parse these exact strings.
                presenter.onDigitBtnClicked("x2")
            }

            R.id.calc_btn_X_3 -> {
                CXSoundVibrationTool.startSoundAndVibrator(CXSoundVibrationTool.tapSoundPool)
                presenter.onDigitBtnClicked("x3")
            }

            R.id.calc_btn_prescribe_2 -> {
                CXSoundVibrationTool.startSoundAndVibrator(CXSoundVibrationTool.tapSoundPool)
                presenter.onDigitBtnClicked("2√")
            }
            R.id.calc_btn_prescribe_3 -> {
                CXSoundVibrationTool.startSoundAndVibrator(CXSoundVibrationTool.tapSoundPool)
                presenter.onDigitBtnClicked("3√")
            }

            // ln is sent as a bare function name, like the trigonometric tokens on the first page.
            R.id.calc_btn_ln -> {
                CXSoundVibrationTool.startSoundAndVibrator(CXSoundVibrationTool.tapSoundPool)
                presenter.onDigitBtnClicked("ln")
            }

            else -> {
            }
        }
    }

}
