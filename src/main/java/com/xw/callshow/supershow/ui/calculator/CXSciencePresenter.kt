/*
 * Turns calculator key presses into a list of tokens, then evaluates that list with a
 * recursive-descent parser over BigDecimal. onDigitBtnClicked and onClean both edit the shared
 * items list. As the list grows, adjacent values get a "×" between them, operators replace one
 * another rather than pile up, and a ")" is only added where a bracket is open. evaluate works on
 * a copy of items: it trims and balances the copy, parses it, and puts the formatted result back
 * in items so the next key can continue from it. Arithmetic, integer powers and factorials stay in
 * BigDecimal; the functions go through double and back.
 */
package com.xw.callshow.supershow.ui.calculator

import java.math.BigDecimal
import java.math.BigInteger
import java.math.MathContext
import java.math.RoundingMode

/**
 * Expression engine behind both calculators. Each key arrives as a token through
 * onDigitBtnClicked; the expression being typed is kept as a list of items (numbers, operators,
 * functions with their open bracket, brackets, postfix signs) and shown through onCurrentValue.
 * "=" evaluates it with the usual precedence and answers with onExpression("…="),
 * onCurrentValue(result) and then onEqualResult(result), or onEqualResult(null) for an error.
 */
class CXSciencePresenter {
    /**
     * Modes for onClean: ALL_CLEAN empties everything, and any other value, such as
     * GRADUALLY_CLEAN, deletes one step.
     */
    val ALL_CLEAN = 0
    val GRADUALLY_CLEAN = 1

    /** Token that switches the trigonometric keys to degrees. */
    val degrees = "角度制"

    /** Token that switches the trigonometric keys to radians. */
    val radians = "弧度制"

    /**
     * Each callback is called synchronously from onDigitBtnClicked or onClean.
     */
    interface InputJPListener {
        /** The text of the input line: the expression being typed, a result or an error. */
        fun onCurrentValue(value: String?)

        /** The text of the formula line above the input. */
        fun onExpression(expression: String)

        /** Sent after "="; null when the expression could not be evaluated. */
        fun onEqualResult(result: String?)

        /** The "大写" key: the fragment converts what the input shows. */
        fun onFunctionCapital()
    }

    private var listener: InputJPListener? = null
    /**
     * Each entry is one token as displayed: a number string (which may have a leading minus or a
     * trailing point), an operator, a function name ending in its open bracket, ")" or a postfix
     * sign. The input line is their concatenation.
     */
    private val items = ArrayList<String>()
    /**
     * Read only by angle and fromRadians; the calculator starts in degrees.
     */
    private var isDegrees = true

    // True while the input shows the result of the last "=" (or its error).
    private var showingResult = false

    fun setOnInputListener(l: InputJPListener) {
        listener = l
    }

    /**
     * Unrecognised tokens are ignored and leave the display untouched, and so do the four control
     * tokens handled first.
     */
    fun onDigitBtnClicked(token: String) {
        when (token) {
            "大写" -> {
                listener?.onFunctionCapital()
                return
            }
            degrees -> {
                isDegrees = true
                return
            }
            radians -> {
                isDegrees = false
                return
            }
            "=" -> {
                evaluate()
                return
            }
        }
        val isDigit = token.length == 1 && token[0] in '0'..'9'
        val known = isDigit || token == "." || token == ")" || token in CONSTANTS ||
                token in PREFIX || token in POSTFIX || token in BINARY
        if (!known) return
        // For example, with a result of 12 in items, "+" gives "12+", while "3" clears the list
        // and gives "3".
        if (showingResult) {
            showingResult = false
            // An operator or a postfix sign goes on from the result; anything else starts anew.
            if (token !in BINARY && token !in POSTFIX && token != ")") items.clear()
            listener?.onExpression("")
        }
        when {
            isDigit -> inputDigit(token)
            token == "." -> inputDecimal()
            // The check on endsWithValue rejects inputs such as "()" and "2+)".
            token == ")" -> if (openBrackets() > 0 && endsWithValue()) items.add(")")
            token in CONSTANTS -> addOperand(token)
            token in PREFIX -> addOperand(PREFIX.getValue(token))
            token in POSTFIX -> if (endsWithValue()) items.add(POSTFIX.getValue(token))
            else -> inputBinary(BINARY.getValue(token))
        }
        listener?.onCurrentValue(items.joinToString(""))
    }

    /**
     * Backspace trims the last number one character at a time and removes any other item whole.
     * "12" becomes "1", but "-5" is removed whole so that no lone "-" is left standing as a
     * number.
     */
    fun onClean(mode: Int) {
        if (mode == ALL_CLEAN) {
            items.clear()
            showingResult = false
            listener?.onExpression("")
            listener?.onCurrentValue("")
            return
        }
        // Backspace on a shown result edits the result itself, so "3.5" becomes "3.".
        if (showingResult) {
            showingResult = false
            listener?.onExpression("")
        }
        val last = items.lastOrNull()
        if (last != null) {
            val index = items.size - 1
            if (isNumber(last) && last.length > 1 && last.dropLast(1) != "-") {
                items[index] = last.dropLast(1)
            } else {
                items.removeAt(index)
            }
        }
        listener?.onCurrentValue(items.joinToString(""))
    }

    /**
     * A lone 0 is replaced rather than extended, so 0 then 7 gives 7, and -0 then 7 gives -7.
     * After anything that is not a number, the digit starts a new operand through addOperand.
     */
    private fun inputDigit(digit: String) {
        val last = items.lastOrNull()
        if (last != null && isNumber(last)) {
            items[items.size - 1] = when (last) {
                "0" -> digit
                "-0" -> "-$digit"
                else -> last + digit
            }
        } else {
            addOperand(digit)
        }
    }

    /**
     * The point is ignored if the number already has one. With no number before it, "0." starts a
     * new operand.
     */
    private fun inputDecimal() {
        val last = items.lastOrNull()
        if (last != null && isNumber(last)) {
            if (!last.contains(".")) items[items.size - 1] = "$last."
        } else {
            addOperand("0.")
        }
    }

    // A value right after another value is joined with an explicit "×" (2π becomes 2×π).
    private fun addOperand(item: String) {
        if (endsWithValue()) items.add("×")
        items.add(item)
    }

    private fun inputBinary(op: String) {
        val last = items.lastOrNull()
        if (last == null || isOpen(last)) {
            // Only a minus sign can start an operand.
            if (op == "-") items.add(op)
            return
        }
        if (endsWithValue()) {
            items.add(op)
            return
        }
        // The last item is an operator.
        if (isUnaryMinus(items.size - 1)) {
            if (op == "-") return
            items.removeAt(items.size - 1)
            inputBinary(op)
            return
        }
        // A minus after ×, ÷, ^ or mod is kept as the sign of the next operand ("2×-"). Otherwise
        // the last operator is replaced, so "2+" then "×" gives "2×".
        if (op == "-" && last != "+" && last != "-") {
            items.add(op)
        } else {
            items[items.size - 1] = op
        }
    }

    /**
     * Works on a copy: trailing operators are dropped and open brackets are closed, so "sin(30+"
     * is evaluated as "sin(30)", and the formula line shows that completed copy.
     */
    private fun evaluate() {
        if (items.isEmpty()) return
        val expression = ArrayList(items)
        while (expression.isNotEmpty() && expression.last() in BINARY.values) {
            expression.removeAt(expression.size - 1)
        }
        repeat(openBrackets(expression)) { expression.add(")") }
        val text: String = try {
            // An expression made only of operators, such as "-", becomes empty after trimming and
            // counts as an error.
            if (expression.isEmpty()) throw CalcError(ERROR)
            format(Parser(expression).parse())
        } catch (e: CalcError) {
            // Every CalcError is created with ERROR or DIVIDE_BY_ZERO as its message.
            e.message!!
        } catch (e: ArithmeticException) {
            ERROR
        }
        val isError = text == ERROR || text == DIVIDE_BY_ZERO
        // On success the result becomes the only item, so the next key can continue from it; after
        // an error, items stays empty.
        items.clear()
        if (!isError) items.add(text)
        showingResult = true
        listener?.onExpression(expression.joinToString("") + "=")
        listener?.onCurrentValue(text)
        listener?.onEqualResult(if (isError) null else text)
    }

    /**
     * Expects a non-empty item. "-5", "0." and "5" are numbers; "-" and "-(" are not.
     */
    private fun isNumber(item: String): Boolean =
        item[0] in '0'..'9' || (item.length > 1 && item[0] == '-' && item[1] in '0'..'9')

    private fun isOpen(item: String) = item.endsWith("(")

    private fun endsWithValue(): Boolean {
        val last = items.lastOrNull() ?: return false
        return isNumber(last) || last in CONSTANTS || last == ")" || last in POSTFIX.values
    }

    private fun isUnaryMinus(index: Int): Boolean {
        if (items[index] != "-") return false
        if (index == 0) return true
        val before = items[index - 1]
        return isOpen(before) || before in BINARY.values
    }

    /**
     * Open brackets minus closing ones; every function item counts as open because it ends in "(".
     */
    private fun openBrackets(list: List<String> = items): Int =
        list.count { isOpen(it) } - list.count { it == ")" }

    /** 10 decimal places at most, no trailing zeros, no exponent; 100 integer digits at most. */
    private fun format(value: BigDecimal): String {
        // Number of digits before the point (negative for leading zeros after it).
        val digits = value.precision() - value.scale()
        // For example, 1E+100 has precision 1 and scale -100, which gives 101 integer digits and
        // so an error.
        if (digits > MAX_DIGITS) throw CalcError(ERROR)
        // digits below -10 means the value is under 1E-11 in size, which rounds to zero at 10
        // places; 1E-20 gives -19 here.
        if (digits < -10) return "0"
        val rounded = value.setScale(10, RoundingMode.HALF_UP)
        // A result that rounded to zero is returned as "0" directly instead of being passed
        // through stripTrailingZeros and toPlainString.
        return if (rounded.signum() == 0) "0" else rounded.stripTrailingZeros().toPlainString()
    }

    private class CalcError(message: String) : Exception(message)

    /**
     * Precedence, lowest first: + -; × ÷ mod; unary minus; ^ (right-associative, so -2^2 = -4 and
     * 2^3^2 = 2^9); postfix ² ³ ! %; numbers, constants, brackets and functions.
     */
    private inner class Parser(private val list: List<String>) {
        /**
         * Index of the next unread item; each level of the grammar advances it as it consumes
         * items.
         */
        private var pos = 0

        private fun peek(): String? = list.getOrNull(pos)

        fun parse(): BigDecimal {
            val value = sum()
            // Items left unread mean the list did not form a single expression.
            if (pos != list.size) throw CalcError(ERROR)
            return value
        }

        private fun sum(): BigDecimal {
            var value = product()
            while (peek() == "+" || peek() == "-") {
                val op = list[pos++]
                val right = product()
                value = if (op == "+") value.add(right, MC) else value.subtract(right, MC)
            }
            return value
        }

        private fun product(): BigDecimal {
            var value = signed()
            // MOD is the spaced " mod " item as it is stored in the list.
            while (peek() == "×" || peek() == "÷" || peek() == MOD) {
                val op = list[pos++]
                val right = signed()
                value = when (op) {
                    "×" -> value.multiply(right, MC)
                    "÷" -> {
                        if (right.signum() == 0) throw CalcError(DIVIDE_BY_ZERO)
                        value.divide(right, MC)
                    }
                    else -> {
                        // A remainder by zero is reported the same way as a division by zero.
                        if (right.signum() == 0) throw CalcError(DIVIDE_BY_ZERO)
                        value.remainder(right, MC)
                    }
                }
            }
            return value
        }

        private fun signed(): BigDecimal {
            if (peek() == "-") {
                pos++
                return signed().negate()
            }
            return power()
        }

        private fun power(): BigDecimal {
            val base = postfix()
            if (peek() == "^") {
                pos++
                return pow(base, signed())
            }
            return base
        }

        private fun postfix(): BigDecimal {
            var value = primary()
            // Postfix signs chain left to right, so 3!² is 36. "%" divides by 100 exactly by
            // moving the point, so 50% gives 0.50.
            while (peek() in POSTFIX.values) {
                value = when (list[pos++]) {
                    "²" -> value.multiply(value, MC)
                    "³" -> value.multiply(value, MC).multiply(value, MC)
                    "!" -> factorial(value)
                    else -> value.movePointLeft(2)
                }
            }
            return value
        }

        private fun primary(): BigDecimal {
            val item = peek() ?: throw CalcError(ERROR)
            pos++
            if (isNumber(item)) return BigDecimal(item)
            if (item == "π") return PI
            if (item == "e") return E
            // Anything ending in "(" here is a bracket or a function, and its argument is a full
            // sum read up to the matching ")".
            if (!isOpen(item)) throw CalcError(ERROR)
            val inner = sum()
            if (peek() != ")") throw CalcError(ERROR)
            pos++
            return if (item == "(") inner else function(item, inner)
        }
    }

    /**
     * Arguments and results pass through double, so results keep only double precision. The 1e-12
     * tests treat a near-zero denominator as undefined, so tan(90) in degrees is an error, since
     * cos(π/2) is about 6e-17 as a double.
     */
    private fun function(name: String, x: BigDecimal): BigDecimal {
        val d = x.toDouble()
        val result = when (name) {
            "sin(" -> Math.sin(angle(x))
            "cos(" -> Math.cos(angle(x))
            "tan(" -> {
                val a = angle(x)
                if (Math.abs(Math.cos(a)) < 1e-12) throw CalcError(ERROR)
                Math.tan(a)
            }
            "cot(" -> {
                val a = angle(x)
                if (Math.abs(Math.sin(a)) < 1e-12) throw CalcError(ERROR)
                Math.cos(a) / Math.sin(a)
            }
            "sin⁻¹(" -> {
                if (d < -1 || d > 1) throw CalcError(ERROR)
                fromRadians(Math.asin(d))
            }
            "cos⁻¹(" -> {
                if (d < -1 || d > 1) throw CalcError(ERROR)
                fromRadians(Math.acos(d))
            }
            "tan⁻¹(" -> fromRadians(Math.atan(d))
            // Principal value in (0, π): cot⁻¹(0) = 90°, cot⁻¹(-1) = 135°.
            "cot⁻¹(" -> fromRadians(Math.atan2(1.0, d))
            "lg(" -> {
                if (d <= 0) throw CalcError(ERROR)
                Math.log10(d)
            }
            "ln(" -> {
                if (d <= 0) throw CalcError(ERROR)
                Math.log(d)
            }
            "√(", "²√(" -> {
                if (d < 0) throw CalcError(ERROR)
                Math.sqrt(d)
            }
            "³√(" -> Math.cbrt(d)
            else -> throw CalcError(ERROR)
        }
        return fromDouble(result)
    }

    // In degrees the angle is first reduced modulo 360 exactly, so sin(180) gives 0.
    private fun angle(x: BigDecimal): Double =
        if (isDegrees) Math.toRadians(x.remainder(FULL_TURN).toDouble()) else x.toDouble()

    /**
     * Converts the results of the inverse functions, so sin⁻¹(1) gives 90 in degrees and about
     * 1.5708 in radians.
     */
    private fun fromRadians(r: Double): Double = if (isDegrees) Math.toDegrees(r) else r

    /**
     * BigDecimal.valueOf goes through Double.toString, so 0.1 stays 0.1 rather than taking its
     * binary expansion.
     */
    private fun fromDouble(d: Double): BigDecimal {
        if (d.isNaN() || d.isInfinite()) throw CalcError(ERROR)
        return BigDecimal.valueOf(d)
    }

    /**
     * Integer exponents up to 9999 in size are computed in BigDecimal, so 2^-2 = 1/(2^2) = 0.25,
     * and 2.0 counts as an integer once its zeros are stripped. Fractional or larger exponents use
     * Math.pow, where a negative base with a fractional exponent gives NaN and therefore an error.
     */
    private fun pow(base: BigDecimal, exponent: BigDecimal): BigDecimal {
        val stripped = exponent.stripTrailingZeros()
        if (stripped.scale() <= 0 && stripped.abs() <= MAX_EXACT_EXPONENT) {
            val n = stripped.toInt()
            if (n < 0 && base.signum() == 0) throw CalcError(DIVIDE_BY_ZERO)
            return if (n >= 0) base.pow(n, MC) else BigDecimal.ONE.divide(base.pow(-n, MC), MC)
        }
        return fromDouble(Math.pow(base.toDouble(), exponent.toDouble()))
    }

    /**
     * Accepts only whole numbers from 0 to 3000 and computes the exact integer without MC. 0! and
     * 1! give 1 because the loop range is empty. Results over 100 digits, from 70! upward, still
     * fail in format unless later divided down.
     */
    private fun factorial(x: BigDecimal): BigDecimal {
        val stripped = x.stripTrailingZeros()
        if (x.signum() < 0 || stripped.scale() > 0 || x > MAX_FACTORIAL) throw CalcError(ERROR)
        var result = BigInteger.ONE
        for (i in 2..x.toInt()) result = result.multiply(BigInteger.valueOf(i.toLong()))
        return BigDecimal(result)
    }

    companion object {
        const val ERROR = "错误"
        const val DIVIDE_BY_ZERO = "不能除以0"
        private const val MOD = " mod "
        private const val MAX_DIGITS = 100
        /**
         * 34 significant digits, the same as decimal128; PI and E are given to 34 digits to match.
         */
        private val MC = MathContext(34, RoundingMode.HALF_EVEN)
        private val PI = BigDecimal("3.141592653589793238462643383279503")
        private val E = BigDecimal("2.718281828459045235360287471352662")
        private val FULL_TURN = BigDecimal(360)
        private val MAX_EXACT_EXPONENT = BigDecimal(9999)
        private val MAX_FACTORIAL = BigDecimal(3000)
        private val CONSTANTS = setOf("π", "e")

        // Key token -> item shown; each function opens its bracket.
        private val PREFIX = mapOf(
            "(" to "(",
            "sin" to "sin(", "cos" to "cos(", "tan" to "tan(", "cot" to "cot(",
            "sin-1" to "sin⁻¹(", "cos-1" to "cos⁻¹(", "tan-1" to "tan⁻¹(", "cot-1" to "cot⁻¹(",
            "lg" to "lg(", "ln" to "ln(", "√" to "√(", "2√" to "²√(", "3√" to "³√("
        )
        private val POSTFIX = mapOf("x2" to "²", "x3" to "³", "n!" to "!", "%" to "%")
        /**
         * Only "mod" is mapped to a different item, given spaces so that the formula reads "7 mod
         * 3".
         */
        private val BINARY = mapOf(
            "+" to "+", "-" to "-", "×" to "×", "÷" to "÷", "^" to "^", "mod" to MOD
        )
    }
}
