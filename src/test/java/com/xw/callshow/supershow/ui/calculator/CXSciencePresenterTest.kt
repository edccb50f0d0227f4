/*
 * Drives CXSciencePresenter on its own, with no views. Each blank-separated token goes to
 * onDigitBtnClicked just as a key would send it, and a listener copies what the presenter reports
 * into three fields that the assertions read. calc clears everything before a case and appends
 * "=". type keeps the current state, so tests can chain keys onto an earlier result or switch
 * angle mode between cases. The cases pin operator precedence, functions in degree and radian
 * mode, error texts and how input goes on after a result.
 */
package com.xw.callshow.supershow.ui.calculator

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The engine's rules, fed with the tokens the keys send (separated by blanks). */
@RunWith(RobolectricTestRunner::class)
class CXSciencePresenterTest {

    private val presenter = CXSciencePresenter()
    private var shown = ""
    private var formula = ""
    /**
     * These are the last values the listener reported. result starts as "none" so that assertNull
     * can only pass once onEqualResult has reported null.
     */
    private var result: String? = "none"

    /**
     * Runs after the property initializers above, so presenter already exists when the listener is
     * set. onFunctionCapital is ignored here.
     */
    init {
        presenter.setOnInputListener(object : CXSciencePresenter.InputJPListener {
            override fun onCurrentValue(value: String?) { shown = value ?: "" }
            override fun onExpression(expression: String) { formula = expression }
            override fun onEqualResult(result: String?) { this@CXSciencePresenterTest.result = result }
            override fun onFunctionCapital() {}
        })
    }

    private fun type(keys: String): String {
        // Splits on single blanks, so "1 0" is two key presses that make ten. The return value is
        // what the display shows after the last key.
        keys.split(" ").forEach { presenter.onDigitBtnClicked(it) }
        return shown
    }

    /** Clears, types the keys and "=". */
    private fun calc(keys: String): String {
        // ALL_CLEAN keeps the angle mode, and the radian cases in eachFunctionInBothAngleModes
        // depend on that.
        presenter.onClean(presenter.ALL_CLEAN)
        return type("$keys =")
    }

    private fun assertAll(vararg cases: Pair<String, String>) {
        // The keys double as the failure message, so a failure names the case that broke.
        for ((keys, expected) in cases) assertEquals(keys, expected, calc(keys))
    }

    @Test
    fun precedenceBracketsAndPercent() {
        // × and mod bind tighter than +: 1 + 7 mod 3 × 2 is 1 + 1 × 2 = 3. ^ groups from the
        // right, so 2^(3^2) = 2^9 = 512. A leading minus applies after ^ and n!. % divides by 100
        // before the multiply, so 200 × 0.1 = 20. A trailing operator is dropped.
        assertAll(
            "2 + 3 × 4" to "14",
            "1 0 - 4 - 3" to "3",
            "8 ÷ 4 ÷ 2" to "1",
            "1 + 7 mod 3 × 2" to "3",
            "2 ^ 3 ^ 2" to "512",
            "- 2 ^ 2" to "-4",
            "5 × - 2" to "-10",
            "( 2 + 3 ) × 4" to "20",
            "2 × ( 3 + ( 4 - 1 ) ) ^ 2" to "72",
            "2 × ( 3 + 4" to "14",
            "2 ( 3 )" to "6",
            "0 . 1 + 0 . 2" to "0.3",
            "1 ÷ 3" to "0.3333333333",
            "5 0 %" to "0.5",
            "2 0 0 × 1 0 %" to "20",
            "- 3 n!" to "-6",
            "9 +" to "9"
        )
        // An unclosed bracket is closed on "=", and the added ")" also appears in the recorded
        // formula.
        calc("2 × ( 3 + 4")
        assertEquals("2×(3+4)=", formula)
    }

    @Test
    fun eachFunctionInBothAngleModes() {
        val trigonometric = arrayOf(
            "sin 3 0" to "0.5", "cos 6 0" to "0.5", "tan 4 5" to "1", "cot 4 5" to "1",
            "sin 1 8 0" to "0", "sin-1 0 . 5" to "30", "cos-1 0 . 5" to "60",
            "tan-1 1" to "45", "cot-1 - 1" to "135"
        )
        assertAll(*trigonometric)
        // The mode switch is sent as a key token. In radian mode "sin 3 0" means the sine of 30
        // radians, which is why that case gives a negative value.
        type(presenter.radians)
        assertAll(
            "sin π ÷ 6" to "0.5", "cos π ÷ 3" to "0.5", "tan π ÷ 4" to "1", "cot π ÷ 4" to "1",
            "sin π" to "0", "sin-1 1" to "1.5707963268", "cos-1 0" to "1.5707963268",
            "tan-1 1" to "0.7853981634", "cot-1 - 1" to "2.3561944902", "sin 3 0" to "-0.9880316241"
        )
        type(presenter.degrees)
        // Back in degrees, the same table must give the degree answers again.
        assertAll(*trigonometric)
        assertAll(
            "lg 1 0 0 0" to "3", "ln e" to "1", "√ 1 6" to "4", "2√ 2" to "1.4142135624",
            "3√ - 2 7" to "-3", "3 x2" to "9", "- 2 x3" to "-8", "5 n!" to "120", "0 n!" to "1",
            "2 π" to "6.2831853072", "e" to "2.7182818285", "2 ^ - 2" to "0.25"
        )
    }

    @Test
    fun errorsAnswerNullAndTheNextKeyStartsAnew() {
        val errors = arrayOf(
            "1 ÷ 0" to "不能除以0", "5 mod 0" to "不能除以0", "0 ^ - 1" to "不能除以0",
            "lg 0" to "错误", "ln - 1" to "错误", "√ - 4" to "错误", "sin-1 2" to "错误",
            "tan 9 0" to "错误", "cot 0" to "错误", "2 . 5 n!" to "错误", "1 0 0 0 n!" to "错误",
            "(" to "错误"
        )
        for ((keys, expected) in errors) {
            assertEquals(keys, expected, calc(keys))
            assertNull(keys, result)
        }
        // After an error the next digit starts a fresh entry and clears the formula line.
        assertEquals("4", type("4"))
        assertEquals("", formula)
    }

    @Test
    fun typingErasingAndGoingOnFromAResult() {
        assertEquals("12+3", type("1 2 + 3"))
        presenter.onClean(presenter.GRADUALLY_CLEAN)
        assertEquals("12+", shown)
        presenter.onClean(presenter.GRADUALLY_CLEAN)
        assertEquals("12", shown)
        // the last operator replaces the one before; a second point and an unmatched ")" are ignored
        assertEquals("12×0.5", type("+ × . 5 . )"))
        assertEquals("6", type("="))
        assertEquals("12×0.5=", formula)
        assertEquals("6", result)
        assertEquals("10", type("+ 4 =")) // an operator goes on from the result
        assertEquals("7", type("7")) // a digit starts anew
        assertEquals("", formula)
        presenter.onClean(presenter.ALL_CLEAN)
        assertEquals("", shown)
    }
}
