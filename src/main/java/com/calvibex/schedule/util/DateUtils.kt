/*
 * Formats dates and computes ages and day counts in the device's default time zone, creating a new
 * Calendar or SimpleDateFormat on each call. Day arithmetic goes through startOfDay and
 * daysBetween, which compare local midnights. Age text builds on ageInYearsMonths, and the
 * birthday count steps forward one year at a time until it finds a date no earlier than today.
 */
package com.calvibex.schedule.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** 日期与月龄文本，按设备时区计算 */
object DateUtils {

    /**
     * A fixed 24-hour day. daysBetween rounds the ratio, so a 23- or 25-hour day still counts as
     * one.
     */
    private const val DAY_MS = 24L * 60L * 60L * 1000L
    private val ZODIAC = arrayOf("鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪")

    /**
     * Creating a formatter per call means no SimpleDateFormat instance, a class that is not
     * thread-safe, is ever shared.
     */
    private fun format(pattern: String, ms: Long): String =
        SimpleDateFormat(pattern, Locale.CHINA).format(Date(ms))

    private fun calendar(ms: Long): Calendar = Calendar.getInstance().apply { timeInMillis = ms }

    private fun startOfDay(ms: Long): Long = calendar(ms).apply {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /** 两个日期之间相隔的自然日数（按当天零点计，跨夏令时也准确） */
    private fun daysBetween(fromMs: Long, toMs: Long): Int =
        Math.round((startOfDay(toMs) - startOfDay(fromMs)).toDouble() / DAY_MS).toInt()

    /**
     * Both times are turned into local date keys, so two moments count as the same day when they
     * fall on the same local calendar date.
     */
    fun isSameDay(a: Long, b: Long): Boolean = dayKey(a) == dayKey(b)

    /** 补零的 "yyyy-MM-dd"，字符串顺序即日期顺序 */
    fun dayKey(ms: Long): String = format("yyyy-MM-dd", ms)

    fun timeText(ms: Long): String = format("HH:mm", ms)

    fun dateText(ms: Long): String = format("yyyy-MM-dd", ms)

    /** "yyyy-MM-dd HH:mm"：日期部分不含空格 */
    fun dateTimeText(ms: Long): String = format("yyyy-MM-dd HH:mm", ms)

    /** 满几岁几个月 */
    fun ageInYearsMonths(birthMs: Long, atMs: Long): Pair<Int, Int> {
        // A birth at or after atMs gives 0 years and 0 months.
        if (atMs <= birthMs) return 0 to 0
        val birth = calendar(birthMs)
        val at = calendar(atMs)
        var months = (at.get(Calendar.YEAR) - birth.get(Calendar.YEAR)) * 12 +
            (at.get(Calendar.MONTH) - birth.get(Calendar.MONTH))
        // A month that has not yet reached the birth day does not count. For example, born Jan 31
        // and measured Mar 15 gives 2 months, then 15 < 31 reduces it to 1.
        if (at.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) months--
        months = months.coerceAtLeast(0)
        return months / 12 to months % 12
    }

    /** 如 "1岁2个月"、"3个月5天"、"12天" */
    fun ageText(birthMs: Long, atMs: Long = System.currentTimeMillis()): String {
        val (years, months) = ageInYearsMonths(birthMs, atMs)
        if (years > 0) return if (months > 0) "${years}岁${months}个月" else "${years}岁"
        // monthStart is the birth date plus the whole months. For example, born Jan 10 and
        // measured Mar 15 gives 2 months, monthStart Mar 10 and 5 days, so the text is "2个月5天".
        val monthStart = calendar(birthMs).apply { add(Calendar.MONTH, months) }.timeInMillis
        val days = daysBetween(monthStart, atMs).coerceAtLeast(0)
        return when {
            months > 0 && days > 0 -> "${months}个月${days}天"
            months > 0 -> "${months}个月"
            else -> "${days}天"
        }
    }

    /** 出生当天为第 0 天 */
    fun daysSinceBirth(birthMs: Long, nowMs: Long): Int = daysBetween(birthMs, nowMs).coerceAtLeast(0)

    /** 距下一个生日的天数，生日当天为 0 */
    fun daysToNextBirthday(birthMs: Long, nowMs: Long = System.currentTimeMillis()): Int {
        val birth = calendar(birthMs)
        val today = startOfDay(nowMs)
        // The search starts in the current year. If this year's birthday has passed, the loop
        // moves to the next year, which always ends it.
        var year = calendar(nowMs).get(Calendar.YEAR)
        while (true) {
            val next = Calendar.getInstance().apply {
                clear()
                set(year, birth.get(Calendar.MONTH), 1)
                // 2 月 29 日出生的在平年按 2 月 28 日过
                set(Calendar.DAY_OF_MONTH, minOf(birth.get(Calendar.DAY_OF_MONTH), getActualMaximum(Calendar.DAY_OF_MONTH)))
            }.timeInMillis
            // next is local midnight because of clear(), so a birthday falling today equals today
            // and returns 0.
            if (next >= today) return daysBetween(today, next)
            year++
        }
    }

    /** 生肖 */
    fun zodiac(year: Int): String = ZODIAC[Math.floorMod(year - 4, 12)]

    /** 分组标题："今天"、"昨天"、今年的 "M月d日"、往年的 "yyyy年M月d日" */
    fun groupTitle(ts: Long, nowMs: Long = System.currentTimeMillis()): String = when (daysBetween(ts, nowMs)) {
        // A past day gives a positive count. A timestamp later than nowMs gives a negative count
        // and falls through to the date formats.
        0 -> "今天"
        1 -> "昨天"
        else -> if (calendar(ts).get(Calendar.YEAR) == calendar(nowMs).get(Calendar.YEAR)) {
            format("M月d日", ts)
        } else {
            format("yyyy年M月d日", ts)
        }
    }

    /** 某年某月 1 日零点 */
    fun startOfYearMonth(year: Int, month1to12: Int): Long = Calendar.getInstance().apply {
        // clear() zeroes the time fields so the result is local midnight; the 1-based month is
        // shifted to Calendar's 0-based month.
        clear()
        set(year, month1to12 - 1, 1)
    }.timeInMillis
}
