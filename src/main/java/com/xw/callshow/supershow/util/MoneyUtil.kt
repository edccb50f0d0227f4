/*
 * Writes a decimal amount string in Chinese financial capitals. The integer part goes through
 * integerToChinese in four-digit groups, then up to two fraction digits become 角 and 分.
 */
package com.xw.callshow.supershow.util

/**
 * Amounts in Chinese capitals (人民币大写): "1234" -> "壹仟贰佰叁拾肆元", "10.05" -> "壹拾元零伍分",
 * "0.5" -> "伍角", "12.00" -> "壹拾贰元整". Digits after the second decimal place are ignored.
 */
object MoneyUtil {
    private val DIGITS = arrayOf("零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖")
    private val UNITS = arrayOf("", "拾", "佰", "仟")

    fun toChinese(amount: String): String {
        val point = amount.indexOf(".")
        // Leading zeros are trimmed, so "0.5" and "000.5" leave no integer part and no 元.
        val integer = (if (point >= 0) amount.substring(0, point) else amount).trimStart('0')
        val fraction = if (point >= 0) amount.substring(point + 1) else ""
        val jiao = fraction.getOrNull(0)?.minus('0') ?: 0
        val fen = fraction.getOrNull(1)?.minus('0') ?: 0

        val result = StringBuilder()
        if (integer.isNotEmpty()) result.append(integerToChinese(integer)).append("元")
        if (jiao != 0) {
            result.append(DIGITS[jiao]).append("角")
        } else if (fen != 0 && result.isNotEmpty()) {
            result.append("零")
        }
        if (fen != 0) result.append(DIGITS[fen]).append("分")
        // Reached for "", "0" and "0.00", which produce no words.
        if (result.isEmpty()) return "零元"
        if (integer.isNotEmpty() && fraction.isNotEmpty() && jiao == 0 && fen == 0) result.append("整")
        return result.toString()
    }

    /**
     * Groups of four digits from the right carry 万, 亿, 万亿 (1 0000 0000 0000 = 壹万亿), 亿亿…;
     * a run of zeros inside the number is read as one 零, zeros at the end of a group are not read.
     */
    private fun integerToChinese(digits: String): String {
        // Four digits per group, rounding up, so 9 digits give 3 groups.
        val count = (digits.length + 3) / 4
        // groups[g] holds the digits of 10^(4g) .. 10^(4g+3), padded to four.
        val groups = (0 until count).map { g ->
            val end = digits.length - g * 4
            digits.substring(maxOf(0, end - 4), end).padStart(4, '0')
        }
        val result = StringBuilder()
        var pendingZero = false
        // Groups run from the highest down so the words come out in reading order.
        for (g in count - 1 downTo 0) {
            val group = groups[g]
            if (group == "0000") {
                // An all-zero group adds nothing; the zero is read only if a later digit follows
                // something already written, as in 1 0000 0005, 壹亿零伍.
                pendingZero = result.isNotEmpty()
                continue
            }
            for (i in 0 until 4) {
                val d = group[i] - '0'
                if (d == 0) {
                    if (result.isNotEmpty()) pendingZero = true
                } else {
                    if (pendingZero) result.append(DIGITS[0])
                    pendingZero = false
                    // UNITS[3 - i] is used because i = 0 is the thousands place of the group.
                    result.append(DIGITS[d]).append(UNITS[3 - i])
                }
            }
            // 万 of an odd group takes the 亿s of the group below it when that one is empty.
            result.append(
                if (g % 2 == 1) "万" + (if (groups[g - 1] == "0000") "亿".repeat(g / 2) else "")
                else "亿".repeat(g / 2)
            )
        }
        return result.toString()
    }
}
