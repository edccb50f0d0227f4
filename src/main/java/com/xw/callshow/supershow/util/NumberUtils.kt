/*
 * Tests a string against a whole-string decimal regex, so "+1", ".5" and "1." all fail.
 */
package com.xw.callshow.supershow.util

object NumberUtils {
    private val DECIMAL = Regex("-?\\d+(\\.\\d+)?")

    /** A plain decimal such as "1234", "-12.5" or "0"; no grouping, no exponent, no "NaN". */
    fun isNumber(value: String): Boolean = DECIMAL.matches(value)
}
