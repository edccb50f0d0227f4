/*
 * Checks CXLunarUtil.solarToLunar against known Gregorian dates whose Chinese lunar month and day
 * are fixed.
 */
package com.xw.callshow.supershow.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CXLunarUtilTest {

    /**
     * The returned parts are joined with no separator, so the month and day read as one string.
     */
    private fun lunar(y: Int, m: Int, d: Int) = CXLunarUtil.solarToLunar(y, m, d).joinToString("")

    @Test
    fun knownDates() {
        assertEquals("腊月三十", lunar(2024, 2, 9))   // New Year's Eve
        assertEquals("正月初一", lunar(2024, 2, 10))  // Spring Festival
        assertEquals("正月初十", lunar(2024, 2, 19))
        assertEquals("正月十五", lunar(2024, 2, 24))  // Lantern Festival
        assertEquals("正月二十", lunar(2024, 2, 29))
        assertEquals("正月廿一", lunar(2024, 3, 1))
        assertEquals("五月初五", lunar(2024, 6, 10))  // Dragon Boat Festival
        assertEquals("八月十五", lunar(2024, 9, 17))  // Mid-Autumn Festival
        // A leap month carries the 闰 prefix before the month name.
        assertEquals("闰二月初一", lunar(2023, 3, 22)) // leap month of 2023
        assertEquals("冬月初一", lunar(2023, 12, 13))
    }
}
