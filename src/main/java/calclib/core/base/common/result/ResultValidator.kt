/*
 * Decides whether a calculator output string is a number or an error message.
 */
package calclib.core.base.common.result

/**
 * Tells a calculator result from an error text: a result is a plain decimal ("-12.5", "3"),
 * anything else ("错误", "不能除以0", "NaN", "Infinity") is an error.
 */
object ResultValidator {
    /**
     * Must match the whole string: "3.", ".5", "+3" and "1e5" all count as errors.
     */
    private val PLAIN_DECIMAL = Regex("-?\\d+(\\.\\d+)?")

    fun isErrorResult(result: String): Boolean = !PLAIN_DECIMAL.matches(result)
}
