/*
 * Turns float values into display text for percentages, scores and currency amounts, and resolves
 * colour resources. Every function is stateless. For example, percent(0.855f) gives 85.5, which
 * rounds to "86%".
 */
package com.calvibex.schedule.ui.special

import android.content.Context
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import java.util.Locale
import kotlin.math.roundToInt

/** 成绩 / 存钱罐 / 预付卡的数值显示 */
object SpecialFormatter {

    /** 得分率 0..1 → "85%" */
    fun percent(rate: Float): String = "${(rate * 100).roundToInt()}%"

    /** 分数：整数不带小数点，否则照原样，如 "92"、"88.5"、"40.25" */
    fun score(value: Float): String = SpecialFieldBuilder.formatNumber(value)

    /** 金额：两位小数，负数带负号，如 "¥12.50"、"-¥3.00" */
    fun amount(value: Float): String =
        (if (value < 0f) "-" else "") + String.format(Locale.CHINA, "¥%.2f", kotlin.math.abs(value))

    /**
     * Returns the packed colour int for a colour resource, resolved through the given context.
     */
    fun color(context: Context, @ColorRes colorRes: Int): Int = ContextCompat.getColor(context, colorRes)
}
