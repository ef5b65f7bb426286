/*
 * Derives growth statistics from RecordRepository and MilestoneRepository on each call and caches
 * nothing. periodRange turns WEEK, MONTH or YEAR into a half-open millisecond range in Calendar's
 * default zone. periodSummary counts and sums the records inside that range, and charts builds one
 * point per day for recent days. Sleep is summed day by day through
 * SleepRecordTimes.daySleepMinutes, so totals match the sleep page.
 */
package com.calvibex.schedule.data.repository

import androidx.annotation.StringRes
import com.calvibex.schedule.R
import com.calvibex.schedule.data.model.BabyRecord
import com.calvibex.schedule.data.model.GrowthCharts
import com.calvibex.schedule.data.model.PeriodSummary
import com.calvibex.schedule.data.model.RecordType
import com.calvibex.schedule.util.DateUtils
import com.calvibex.schedule.util.SleepRecordTimes
import java.util.Calendar

/** 成长统计：按周期汇总与近几天的图表，都由记录与成就算出 */
object GrowthRepository {

    enum class Period(@StringRes val labelRes: Int) {
        WEEK(R.string.growth_period_week),
        MONTH(R.string.growth_period_month),
        YEAR(R.string.growth_period_year)
    }

    /**
     * Returns local midnight of the day that contains ms.
     */
    private fun dayStart(ms: Long): Calendar = Calendar.getInstance().apply {
        timeInMillis = ms
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }

    /** 本周（周一起）、本月、今年的起止；止点不含 */
    fun periodRange(period: Period, now: Long): Pair<Long, Long> {
        val start = dayStart(now)
        val field = when (period) {
            Period.WEEK -> {
                start.firstDayOfWeek = Calendar.MONDAY
                start.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
                // If the Monday chosen lies after now, steps back seven days so the week always
                // contains now.
                if (start.timeInMillis > now) start.add(Calendar.DAY_OF_MONTH, -7)
                Calendar.WEEK_OF_YEAR
            }
            // A month starts on day 1 and a year on day 1 of the year; the chosen field is then
            // advanced by one to get the end.
            Period.MONTH -> Calendar.MONTH.also { start.set(Calendar.DAY_OF_MONTH, 1) }
            Period.YEAR -> Calendar.YEAR.also { start.set(Calendar.DAY_OF_YEAR, 1) }
        }
        val from = start.timeInMillis
        // The end is exclusive; for example, a month range from the 1st runs to the next month's
        // 1st.
        start.add(field, 1)
        return from to start.timeInMillis
    }

    fun periodSummary(period: Period, now: Long): PeriodSummary {
        val (from, to) = periodRange(period, now)
        val records = RecordRepository.all().filter { it.timestamp in from until to }
        val feeds = records.filter { it.type == RecordType.FEED }
        val growth = records.filter { it.type == RecordType.GROWTH }.sortedByDescending { it.timestamp }
        // The label uses to - 1 so it names the last included day. Feed totals add each FEED
        // amount, with a missing amount counting as 0. Height and weight come from the newest
        // GROWTH record that has that metric, else 0.
        return PeriodSummary(
            periodLabel = "${DateUtils.dayKey(from)} ~ ${DateUtils.dayKey(to - 1)}",
            periodStartMs = from,
            periodEndMs = to,
            recordCount = records.size,
            feedCount = feeds.size,
            feedTotalMl = feeds.sumOf { (it.metric("amount") ?: 0f).toDouble() }.toFloat(),
            sleepMinutes = sleepMinutesBetween(from, to),
            newMilestones = MilestoneRepository.all().count { it.timestamp in from until to },
            latestHeight = growth.firstNotNullOfOrNull { it.metric("height") } ?: 0f,
            latestWeight = growth.firstNotNullOfOrNull { it.metric("weight") } ?: 0f
        )
    }

    /** 逐日累计睡眠，与睡眠页同一口径 */
    private fun sleepMinutesBetween(from: Long, to: Long): Float {
        val sleeps = RecordRepository.byType(RecordType.SLEEP)
        var total = 0f
        // from is truncated to midnight, so every day the range touches is summed, including the
        // last day that starts before to.
        val day = dayStart(from)
        while (day.timeInMillis < to) {
            total += SleepRecordTimes.daySleepMinutes(sleeps, day.timeInMillis)
            day.add(Calendar.DAY_OF_MONTH, 1)
        }
        return total
    }

    /**
     * 最近 [days] 天（含今天）的图表，x 为第几天（0 最早，days-1 为今天）：
     * 每天奶量（ml）、每天睡眠（小时），以及每天最后一次测量的身高、体重。
     */
    fun charts(days: Int, now: Long): GrowthCharts {
        val records = RecordRepository.all()
        val sleeps = records.filter { it.type == RecordType.SLEEP }
        // Starts days - 1 days back, so days = 7 covers six earlier days plus today at x = 6; days
        // = 0 yields empty lists.
        val day = dayStart(now).apply { add(Calendar.DAY_OF_MONTH, -(days - 1)) }
        val feed = ArrayList<Pair<Float, Float>>()
        val sleep = ArrayList<Pair<Float, Float>>()
        val height = ArrayList<Pair<Float, Float>>()
        val weight = ArrayList<Pair<Float, Float>>()
        // Feed and sleep get a point every day, zero when there is nothing; height and weight get
        // one only on days with a measurement, so those lists can be shorter.
        for (i in 0 until days) {
            val dayMs = day.timeInMillis
            val x = i.toFloat()
            val ofDay = records.filter { DateUtils.isSameDay(it.timestamp, dayMs) }
            feed += x to ofDay.filter { it.type == RecordType.FEED }.sumOf { (it.metric("amount") ?: 0f).toDouble() }.toFloat()
            // Converts minutes to hours; for example, 90 becomes 1.5.
            sleep += x to SleepRecordTimes.daySleepMinutes(sleeps, dayMs) / 60f
            val growth = ofDay.filter { it.type == RecordType.GROWTH }.sortedByDescending { it.timestamp }
            // The newest-first sort makes this the day's last measured value.
            growth.firstNotNullOfOrNull { it.metric("height") }?.let { height += x to it }
            growth.firstNotNullOfOrNull { it.metric("weight") }?.let { weight += x to it }
            day.add(Calendar.DAY_OF_MONTH, 1)
        }
        return GrowthCharts(heightPoints = height, weightPoints = weight, feedTrendPoints = feed, sleepDailyPoints = sleep)
    }

    /** 某天（dayKey）的全部记录，新的在前 */
    fun recordsOfDay(dayKey: String): List<BabyRecord> =
        RecordRepository.all().filter { DateUtils.dayKey(it.timestamp) == dayKey }.sortedByDescending { it.timestamp }
}
