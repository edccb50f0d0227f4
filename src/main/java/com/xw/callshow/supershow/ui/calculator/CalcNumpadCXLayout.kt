/*
 * One enum constant maps each digit to its key view id, so a digit value can index buttonIds
 * directly to find its key.
 */
package com.xw.callshow.supershow.ui.calculator

import com.xw.callshow.supershow.R

/**
 * Key layouts of the number pad: buttonIds[i] is the view id of the key for digit i.
 */
enum class CalcNumpadCXLayout(val buttonIds: IntArray) {
    CALCULATOR(
        intArrayOf(
            R.id.calc_btn_0, R.id.calc_btn_1, R.id.calc_btn_2, R.id.calc_btn_3, R.id.calc_btn_4,
            R.id.calc_btn_5, R.id.calc_btn_6, R.id.calc_btn_7, R.id.calc_btn_8, R.id.calc_btn_9
        )
    )
}
