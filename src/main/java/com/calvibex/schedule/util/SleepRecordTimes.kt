/*
 * Turns a sleep record's clock-hour metrics into absolute times anchored on the record's day. From
 * these it derives durations, awake time, daily totals, night-wake counts and arcs on a 0–24 axis.
 * startMs and endMs underlie everything. intervalsOnDay clips each sleep to one day's bounds, and
 * the daily total, the night-wake count and the arc segment all build on it.
 */
package com.calvibex.schedule.util

import com.calvibex.schedule.data.model.BabyRecord
import java.util.Calendar
import java.util.Locale

/**
 * 睡眠记录的时间换算。SLEEP 表单写入 startTime / endTime（当天的钟点，0–24，可带小数，如 21.5 即 21:30）
 * 与 typeIndex（0 小睡，1 夜间）。入睡钟点落在记录那一天；醒来钟点不晚于入睡钟点时算作次日。
 */
object SleepRecordTimes {

    private const val HOUR_MS = 60L * 60L * 1000L
    private const val DAY_MS = 24L * HOUR_MS
    /** 两段夜间睡眠之间的间隔不超过它才算一次夜醒 */
    private const val NIGHT_WAKE_MAX_GAP_MS = 4L * HOUR_MS
    private const val TYPE_NIGHT = 1

    private fun startOfDay(ms: Long): Long = Calendar.getInstance().apply {
        timeInMillis = ms
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /**
     * A null hour or one outside 0..24 gives null, so it counts as not filled in; 24 maps to the
     * next midnight.
     */
    private fun clock(hour: Float?): Long? = hour?.takeIf { it in 0f..24f }?.let { (it * HOUR_MS).toLong() }

    /** 入睡时刻（毫秒），未填时为 null */
    private fun startMs(rec: BabyRecord): Long? = clock(rec.metric("startTime"))?.let { startOfDay(rec.timestamp) + it }

    /** 醒来时刻（毫秒），未填入睡或醒来时为 null */
    private fun endMs(rec: BabyRecord): Long? {
        val start = startMs(rec) ?: return null
        val end = clock(rec.metric("endTime"))?.let { startOfDay(rec.timestamp) + it } ?: return null
        // For example, sleep 21.5 to 6 is moved one day forward, giving 8.5 hours or 510 minutes.
        // Equal clocks also become a full day later.
        return if (end > start) end else end + DAY_MS
    }

    /** 一段睡眠的分钟数；入睡或醒来未填时为 null */
    fun durationMinutes(rec: BabyRecord): Float? {
        val start = startMs(rec) ?: return null
        val end = endMs(rec) ?: return null
        return (end - start) / 60_000f
    }

    /** 已填入睡、还没填醒来，或醒来时刻还没到 */
    fun isStillSleeping(rec: BabyRecord, now: Long): Boolean {
        val start = startMs(rec) ?: return false
        // A start time still in the future means the baby is not asleep yet.
        if (start > now) return false
        val end = endMs(rec) ?: return true
        return end > now
    }

    /** 醒来至今的时长；醒来时刻未知时为 null */
    fun awakeDurationMs(rec: BabyRecord, now: Long): Long? = endMs(rec)?.let { (now - it).coerceAtLeast(0L) }

    /** 与 [dayMs] 当天重叠的睡眠区间，按入睡排序 */
    private fun intervalsOnDay(recs: List<BabyRecord>, dayMs: Long): List<Pair<Long, Long>> {
        val dayStart = startOfDay(dayMs)
        val dayEnd = dayStart + DAY_MS
        return recs.mapNotNull { rec ->
            val start = startMs(rec) ?: return@mapNotNull null
            val end = endMs(rec) ?: return@mapNotNull null
            val from = maxOf(start, dayStart)
            val to = minOf(end, dayEnd)
            // For example, a sleep from 21:30 to 06:00 the next day is clipped on that next day to
            // 00:00–06:00. Sleeps that do not touch the day are dropped.
            if (to > from) from to to else null
        }.sortedBy { it.first }
    }

    /** 当天睡了多少分钟（跨零点的睡眠只算落在当天的部分） */
    fun daySleepMinutes(recs: List<BabyRecord>, dayMs: Long): Float =
        intervalsOnDay(recs, dayMs).sumOf { it.second - it.first } / 60_000f

    /** 当天夜间睡眠之间醒来的次数 */
    fun nightWakesForDay(recs: List<BabyRecord>, dayMs: Long): Int =
        intervalsOnDay(recs.filter { it.metric("typeIndex")?.toInt() == TYPE_NIGHT }, dayMs)
            .zipWithNext()
            .count { (a, b) -> b.first - a.second in 1..NIGHT_WAKE_MAX_GAP_MS }

    /**
     * True when at least one record has a sleep interval that overlaps the given day.
     */
    fun hasArcData(recs: List<BabyRecord>, dayMs: Long): Boolean = recs.any { arcSegment(it, dayMs) != null }

    /** 如 "21:30–06:00、13:00–14:30"：每段完整的入睡–醒来时刻 */
    fun arcTimeCaptions(recs: List<BabyRecord>, dayMs: Long): String =
        recs.filter { arcSegment(it, dayMs) != null }
            .sortedBy { startMs(it) }
            .joinToString("、") { "${clockText(it.metric("startTime"))}–${clockText(it.metric("endTime"))}" }

    private fun clockText(hour: Float?): String {
        val minutes = Math.round((hour ?: 0f) * 60f)
        // Taking hours modulo 24 shows hour 24 as 00, and a missing hour shows 00:00.
        return String.format(Locale.CHINA, "%02d:%02d", (minutes / 60) % 24, minutes % 60)
    }

    /** 当天 0–24 轴上的起止钟点，截到当天以内；时刻未知或不落在当天时为 null */
    fun arcSegment(rec: BabyRecord, dayMs: Long): Pair<Float, Float>? {
        // Only the first interval is used; with a single record there is at most one.
        val (from, to) = intervalsOnDay(listOf(rec), dayMs).firstOrNull() ?: return null
        val dayStart = startOfDay(dayMs)
        // For example, a clip of 21:30 to midnight gives 21.5 to 24, and 00:00–06:00 gives 0 to 6.
        return (from - dayStart).toFloat() / HOUR_MS to (to - dayStart).toFloat() / HOUR_MS
    }
}
