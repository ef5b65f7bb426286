/*
 * Exercises pure rules over records built in memory, with no storage, network or Android runner
 * involved. It covers RecordGrouper's grouping by day and its scene, keyword and category filters,
 * HomeCareReminders' feed timing, stale-temperature check and reminder list, and the totals from
 * SpecialStats. Every time is built with at around a fixed noon, so day boundaries and hour
 * offsets stay exact whenever the test runs.
 */
package com.calvibex.schedule.data

import com.calvibex.schedule.R
import com.calvibex.schedule.at
import com.calvibex.schedule.data.model.BabyRecord
import com.calvibex.schedule.data.model.RecordCategory
import com.calvibex.schedule.data.model.RecordListItem
import com.calvibex.schedule.data.model.RecordScene
import com.calvibex.schedule.data.model.RecordType
import com.calvibex.schedule.data.model.SpecialRecord
import com.calvibex.schedule.data.repository.HomeCareReminders
import com.calvibex.schedule.data.repository.RecordGrouper
import com.calvibex.schedule.data.repository.SpecialStats
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RecordRulesTest {

    /**
     * The reference time is fixed at 12:00 local, so "today" and "yesterday" do not depend on the
     * clock.
     */
    private val now = at(2026, 12, 16, 12)
    private val hour = 3_600_000L

    /**
     * The metrics pairs become the record's map. The category defaults to the type's own, so a
     * test can give a record a category that differs from its type's.
     */
    private fun record(type: RecordType, ts: Long, vararg metrics: Pair<String, Float>, category: RecordCategory = type.category,
                       title: String = "", tags: List<String> = emptyList(), favorite: Boolean = false) =
        BabyRecord(type = type, category = category, timestamp = ts, title = title, tags = tags, favorite = favorite, metrics = mapOf(*metrics))

    @Test
    fun recordsAreGroupedByDayNewestFirst() {
        val morning = record(RecordType.FEED, at(2026, 12, 16, 8))
        val noon = record(RecordType.DIAPER, at(2026, 12, 16, 11))
        val yesterday = record(RecordType.SLEEP, at(2026, 12, 15, 22))
        // The input is out of order. The output is a header followed by its rows, with the newest
        // day first and, within each day, the newest record first.
        val items = RecordGrouper.group(listOf(morning, yesterday, noon), now)

        // Each DateHeader holds a label, the day key and the number of records that day; the
        // second field of every RecordRow here is empty.
        assertEquals(
            listOf(
                RecordListItem.DateHeader("今天", "2026-12-16", 2), RecordListItem.RecordRow(noon, ""),
                RecordListItem.RecordRow(morning, ""), RecordListItem.DateHeader("昨天", "2026-12-15", 1),
                RecordListItem.RecordRow(yesterday, "")
            ),
            items
        )
        assertTrue(RecordGrouper.group(emptyList(), now).isEmpty())
    }

    @Test
    fun recordsAreFilteredBySceneKeywordAndStar() {
        val feed = record(RecordType.FEED, now, title = "夜奶", favorite = true)
        val milestoneDiary = record(RecordType.DIARY, now, category = RecordCategory.MILESTONE, tags = listOf("第一次翻身"))
        val growth = record(RecordType.GROWTH, now)
        val temp = record(RecordType.TEMP, now)
        val all = listOf(feed, milestoneDiary, growth, temp)

        // GROW returns the diary that was given the milestone category, then the growth record,
        // keeping input order. REST returns only the temperature record.
        assertEquals(listOf(milestoneDiary, growth), RecordGrouper.filterByScene(all, RecordScene.GROW))
        assertEquals(listOf(temp), RecordGrouper.filterByScene(all, RecordScene.REST))
        assertEquals(listOf(feed), RecordGrouper.filterByScene(all, RecordScene.ALL, starOnly = true))
        // Search matches tags as well as titles: "翻身" appears only in the diary's tag, and "夜奶"
        // appears only in the feed's title.
        assertEquals(listOf(milestoneDiary), RecordGrouper.searchByScene(all, "翻身", RecordScene.ALL))
        assertEquals(listOf(feed), RecordGrouper.searchByScene(all, "夜奶", RecordScene.CARE))
        // A blank keyword with ALL returns every record. FAVORITE keeps only starred records, and
        // MILESTONE matches the category set when the record was made.
        assertEquals(all, RecordGrouper.search(all, "  ", RecordCategory.ALL))
        assertEquals(listOf(feed), RecordGrouper.search(all, "", RecordCategory.FAVORITE))
        assertEquals(listOf(milestoneDiary), RecordGrouper.search(all, "", RecordCategory.MILESTONE))
    }

    @Test
    fun feedSuggestionAndReminders() {
        // Under the default interval, a last feed three hours back is already overdue, and
        // remainMs is 0.
        val lastFeed = record(RecordType.FEED, now - 3 * hour)
        val due = HomeCareReminders.feedSuggestion(listOf(record(RecordType.FEED, now - 5 * hour), lastFeed), now)
        assertTrue(due.overdue)
        assertEquals(0L, due.remainMs)

        // With a 4-hour interval the next feed falls at (now − 3h) + 4h = now + 1h, so the feed is
        // not yet overdue.
        val waiting = HomeCareReminders.feedSuggestion(listOf(lastFeed), now, intervalMs = 4 * hour)
        assertFalse(waiting.overdue)
        assertEquals(now + hour, waiting.nextFeedMs)
        // With no feed at all the result counts as overdue, and sinceLastFeed gives null. A feed
        // stamped in the future gives 0 rather than a negative gap.
        assertTrue(HomeCareReminders.feedSuggestion(emptyList(), now).overdue)
        assertEquals(null, HomeCareReminders.sinceLastFeed(emptyList(), now))
        assertEquals(0L, HomeCareReminders.sinceLastFeed(listOf(record(RecordType.FEED, now + hour)), now))

        // A temperature exactly seven days old is not stale, but one millisecond later it is, so
        // staleness needs strictly more than seven days.
        val weekOldTemp = record(RecordType.TEMP, now - 7 * 24 * hour)
        assertFalse(HomeCareReminders.isTempStale(listOf(weekOldTemp), now))
        assertTrue(HomeCareReminders.isTempStale(listOf(weekOldTemp), now + 1))
        // With no records, no sleep and no temperature today, all three reminders appear in the
        // order feed, sleep, temperature.
        assertEquals(
            listOf(R.string.home_reminder_feed, R.string.home_reminder_sleep, R.string.home_reminder_temp),
            HomeCareReminders.build(emptyList(), now, todaySleepMinutes = 0f, todayTempCount = 0).map { it.messageRes }
        )
        // A feed still inside its 4-hour interval, 30 sleep minutes and a temperature that is not
        // stale silence all three reminders, even though todayTempCount is 0.
        assertTrue(HomeCareReminders.build(listOf(lastFeed, weekOldTemp), now, 30f, 0, intervalMs = 4 * hour).isEmpty())
    }

    @Test
    fun specialStats() {
        fun special(vararg metrics: Pair<String, Float>) = SpecialRecord(metrics = mapOf(*metrics))
        // The rates are 8/10 = 0.8 and 45/50 = 0.9, which average to 0.85. The record without
        // fullScore is left out of that average, yet it still counts toward the 3 records and
        // gives the max of 99.
        val score = SpecialStats.score(
            listOf(special("score" to 8f, "fullScore" to 10f), special("score" to 45f, "fullScore" to 50f), special("score" to 99f))
        )
        assertEquals(0.85f, score.averageRate, 1e-4f)
        assertEquals(99f, score.maxScore)
        assertEquals(3, score.count)
        // An empty list gives zero for every field.
        assertEquals(SpecialStats.ScoreStats(0f, 0f, 0), SpecialStats.score(emptyList()))

        // directionIndex 0 is income and 1 is expense. An amount with no direction counts as
        // expense, and a record with no amount adds nothing, so the balance is 100 − (30 + 5) =
        // 65.
        val piggy = SpecialStats.piggy(
            listOf(special("amount" to 100f, "directionIndex" to 0f), special("amount" to 30f, "directionIndex" to 1f),
                special("amount" to 5f), special("directionIndex" to 0f))
        )
        assertEquals(SpecialStats.PiggyStats(income = 100f, expense = 35f, balance = 65f), piggy)

        // total sums only the values given, while used sums both records: 200 + 400 = 600. That
        // leaves 500 − 600 = −100, so remaining may go negative.
        val prepaid = SpecialStats.prepaid(listOf(special("total" to 500f, "used" to 200f), special("used" to 400f)))
        assertEquals(SpecialStats.PrepaidStats(total = 500f, used = 600f, remaining = -100f), prepaid)
    }
}
