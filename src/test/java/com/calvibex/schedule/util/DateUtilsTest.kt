/*
 * Checks DateUtils' day keys, age texts, birthday counts, zodiac names and group titles against
 * dates built with at.
 */
package com.calvibex.schedule.util

import com.calvibex.schedule.at
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DateUtilsTest {

    @Test
    fun dayKeysSortByDate() {
        assertEquals("2026-03-07", DateUtils.dayKey(at(2026, 3, 7, 23, 59)))
        // Zero-padded keys compare as strings in date order.
        assertTrue(DateUtils.dayKey(at(2026, 9, 30)) < DateUtils.dayKey(at(2026, 10, 1)))
        assertTrue(DateUtils.isSameDay(at(2026, 3, 7), at(2026, 3, 7, 23, 59)))
        assertFalse(DateUtils.isSameDay(at(2026, 3, 7, 23, 59), at(2026, 3, 8)))
        assertEquals("2026-03-07", DateUtils.dateTimeText(at(2026, 3, 7, 8, 5)).substringBefore(" "))
        assertEquals(at(2026, 12, 1), DateUtils.startOfYearMonth(2026, 12))
    }

    @Test
    fun ageTextsAndBirthdays() {
        val birth = at(2025, 1, 31, 10)
        assertEquals("0天", DateUtils.ageText(birth, at(2025, 1, 31, 20)))
        assertEquals("12天", DateUtils.ageText(birth, at(2025, 2, 12)))
        assertEquals("2个月", DateUtils.ageText(birth, at(2025, 3, 31, 12)))
        assertEquals("1岁", DateUtils.ageText(birth, at(2026, 1, 31, 12)))
        assertEquals("1岁10个月", DateUtils.ageText(birth, at(2026, 12, 16)))
        assertEquals(1 to 10, DateUtils.ageInYearsMonths(birth, at(2026, 12, 16)))
        assertEquals(0 to 0, DateUtils.ageInYearsMonths(birth, at(2024, 1, 1)))
        // From Jan 31 to Dec 31 2025 is 334 days, and 350 more days into 2026 gives 684.
        assertEquals(684, DateUtils.daysSinceBirth(birth, at(2026, 12, 16)))
        // The 15 days left in December plus 31 in January reach the Jan 31 birthday.
        assertEquals(46, DateUtils.daysToNextBirthday(birth, at(2026, 12, 16)))
        assertEquals(0, DateUtils.daysToNextBirthday(birth, at(2026, 1, 31, 23)))
        // From Mar 1 2025, a Feb 29 birthday next falls on Feb 28 2026, 364 days away.
        assertEquals(364, DateUtils.daysToNextBirthday(at(2024, 2, 29), at(2025, 3, 1)))
        assertEquals("蛇", DateUtils.zodiac(2025))
        assertEquals("马", DateUtils.zodiac(2026))
        // A title in the same year omits the year, and one in a different year includes it.
        assertEquals("12月1日", DateUtils.groupTitle(at(2026, 12, 1), at(2026, 12, 16)))
        assertEquals("2025年12月31日", DateUtils.groupTitle(at(2025, 12, 31), at(2026, 1, 2)))
    }
}
