/*
 * Derives up to three light home-screen reminders from a list of baby records. feedSuggestion
 * finds the newest FEED record and adds the feeding interval to decide whether a feed is due.
 * isTempStale checks the newest TEMP record against a one-week window. build combines both results
 * with the sleep minutes and temperature count for today that the caller passes in. None of the
 * functions keep state, and each takes nowMs so that callers can pass a fixed time.
 */
package com.calvibex.schedule.data.repository

import com.calvibex.schedule.R
import com.calvibex.schedule.data.model.BabyRecord
import com.calvibex.schedule.data.model.RecordType

/**
 * 首页轻提醒：按最近一次喂养/体温记录时间与今日睡眠情况推算。
 */
object HomeCareReminders {

    /**
     * One week in milliseconds (604,800,000). A TEMP record exactly this old is not yet stale,
     * because the check is strictly greater than.
     */
    private const val WEEK_MS = 7L * 24L * 60L * 60L * 1000L

    data class Reminder(
        val messageRes: Int,
        val type: RecordType
    )

    data class FeedSuggestion(
        val overdue: Boolean,
        val lastFeedMs: Long?,
        val nextFeedMs: Long?,
        val remainMs: Long
    )

    private const val DEFAULT_FEED_INTERVAL_MS = 3L * 60L * 60L * 1000L

    fun build(
        records: List<BabyRecord>,
        nowMs: Long = System.currentTimeMillis(),
        todaySleepMinutes: Float,
        todayTempCount: Int,
        intervalMs: Long = DEFAULT_FEED_INTERVAL_MS
    ): List<Reminder> {
        val out = mutableListOf<Reminder>()
        // 根据喂养间隔计算喂养提醒
        val feedSuggestion = feedSuggestion(records, nowMs, intervalMs)
        // Reminders are added in a fixed order of feed, sleep, then temp, and that order is the
        // order they are shown in.
        if (feedSuggestion.overdue) {
            out += Reminder(R.string.home_reminder_feed, RecordType.FEED)
        }
        // 今天无睡眠记录才触发
        if (todaySleepMinutes <= 0f) {
            out += Reminder(R.string.home_reminder_sleep, RecordType.SLEEP)
        }
        // 近7天无体温记录且今天也没有才触发
        if (isTempStale(records, nowMs) && todayTempCount == 0) {
            out += Reminder(R.string.home_reminder_temp, RecordType.TEMP)
        }
        // 最多展示 3 条
        return out.take(3)
    }

    /** 根据最近一次喂奶时间与喂养间隔，计算当前是否已超间隔或距离下次提醒剩余时间 */
    fun feedSuggestion(
        records: List<BabyRecord>,
        nowMs: Long = System.currentTimeMillis(),
        intervalMs: Long = DEFAULT_FEED_INTERVAL_MS
    ): FeedSuggestion {
        // When there is no FEED record at all, the result is overdue with nextFeedMs set to now
        // and zero time left, so build always shows the feed reminder.
        val lastFeed = records.filter { it.type == RecordType.FEED }.maxByOrNull { it.timestamp } ?: return FeedSuggestion(
            overdue = true,
            lastFeedMs = null,
            nextFeedMs = nowMs,
            remainMs = 0L
        )
        val nextFeedMs = lastFeed.timestamp + intervalMs
        // Example: a last feed at 09:00 with the 3-hour default gives a next feed at 12:00. At
        // 12:30 overdue is true and remainMs is minus 30 minutes, because remainMs is not clamped.
        return FeedSuggestion(
            overdue = nextFeedMs <= nowMs,
            lastFeedMs = lastFeed.timestamp,
            nextFeedMs = nextFeedMs,
            remainMs = nextFeedMs - nowMs
        )
    }

    fun isTempStale(records: List<BabyRecord>, nowMs: Long = System.currentTimeMillis()): Boolean {
        val lastTemp = records.filter { it.type == RecordType.TEMP }
            .maxByOrNull { it.timestamp } ?: return true
        return nowMs - lastTemp.timestamp > WEEK_MS
    }

    fun sinceLastFeed(records: List<BabyRecord>, nowMs: Long = System.currentTimeMillis()): Long? {
        val last = records.filter { it.type == RecordType.FEED }.maxByOrNull { it.timestamp } ?: return null
        // Returns null when there is no FEED record. A feed timestamped after nowMs gives 0
        // instead of a negative duration.
        return (nowMs - last.timestamp).coerceAtLeast(0L)
    }
}
