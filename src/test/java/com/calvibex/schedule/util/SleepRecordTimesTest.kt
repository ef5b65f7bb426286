/*
 * Checks SleepRecordTimes on sleep records whose start and end are hours of the day. The cases
 * include sleeps that cross midnight and sleeps still missing an end.
 */
package com.calvibex.schedule.util

import com.calvibex.schedule.at
import com.calvibex.schedule.data.model.BabyRecord
import com.calvibex.schedule.data.model.RecordType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SleepRecordTimesTest {

    /**
     * Times go into metrics as hours, so 21.5 is 21:30. A null start or end is left out, and
     * typeIndex is 1 for night and 0 for a nap.
     */
    private fun sleep(day: Long, start: Float?, end: Float?, night: Boolean = true) = BabyRecord(
        type = RecordType.SLEEP, timestamp = day,
        metrics = listOfNotNull(start?.let { "startTime" to it }, end?.let { "endTime" to it }, "typeIndex" to if (night) 1f else 0f).toMap()
    )

    @Test
    fun sleepAcrossMidnightCountsOnBothDays() {
        val evening = sleep(at(2026, 12, 15, 21), 21.5f, 6f)
        val dec15 = at(2026, 12, 15, 12)
        val dec16 = at(2026, 12, 16, 12)
        // An end before the start wraps past midnight: 2.5 hours plus 6 hours is 8.5 hours, or 510
        // minutes.
        assertEquals(510f, SleepRecordTimes.durationMinutes(evening))
        // Of those minutes, 150 fall on Dec 15 and 360 on Dec 16.
        assertEquals(150f, SleepRecordTimes.daySleepMinutes(listOf(evening), dec15))
        assertEquals(360f, SleepRecordTimes.daySleepMinutes(listOf(evening), dec16))
        assertEquals(21.5f to 24f, SleepRecordTimes.arcSegment(evening, dec15))
        assertEquals(0f to 6f, SleepRecordTimes.arcSegment(evening, dec16))
        assertNull(SleepRecordTimes.arcSegment(evening, at(2026, 12, 17)))
        assertEquals("21:30–06:00", SleepRecordTimes.arcTimeCaptions(listOf(evening), dec16))
        // One hour passes from the 06:00 end to 07:00.
        assertEquals(3_600_000L, SleepRecordTimes.awakeDurationMs(evening, at(2026, 12, 16, 7)))

        // A night broken by two short wakes; the nap and the long day gap are not wakes.
        val night = listOf(evening, sleep(dec16, 6.5f, 8f), sleep(dec16, 8.25f, 9f), sleep(dec16, 13f, 14f, night = false))
        // The gaps 06:00–06:30 and 08:00–08:15 count, and the extra 21:00 sleep adds no wake.
        assertEquals(2, SleepRecordTimes.nightWakesForDay(night + sleep(dec16, 21f, 23f), dec16))
    }

    @Test
    fun stillAsleepUntilTheEndIsKnown() {
        val today = at(2026, 12, 16, 13)
        val nap = sleep(today, 13f, null)
        // With no end, a nap counts as ongoing only from its start onwards.
        assertTrue(SleepRecordTimes.isStillSleeping(nap, at(2026, 12, 16, 14)))
        assertFalse(SleepRecordTimes.isStillSleeping(nap, at(2026, 12, 16, 12)))
        assertNull(SleepRecordTimes.awakeDurationMs(nap, at(2026, 12, 16, 14)))
        assertNull(SleepRecordTimes.durationMinutes(nap))
        assertEquals(0f, SleepRecordTimes.daySleepMinutes(listOf(nap), today))
        // An arc needs both ends in one record.
        assertFalse(SleepRecordTimes.hasArcData(listOf(nap, sleep(today, null, 15f)), today))

        val ending = sleep(today, 13f, 15f)
        assertTrue(SleepRecordTimes.isStillSleeping(ending, at(2026, 12, 16, 14)))
        // A known end stops the record counting as asleep only once that time has passed.
        assertFalse(SleepRecordTimes.isStillSleeping(ending, at(2026, 12, 16, 15, 1)))
    }
}
