/*
 * Checks SettingsRepository and VaccineRepository against their stored values. Each test writes
 * settings or raw stored JSON, calls reload so the repository reads storage again as after a
 * restart, and then checks what comes back. The cases cover values kept across a reload, how bad
 * stored values are repaired, how the feed interval is snapped and clamped, the tag rules, and
 * vaccine marks kept per baby.
 */
package com.calvibex.schedule.data

import com.calvibex.schedule.data.model.RecordType
import com.calvibex.schedule.data.repository.SeedData
import com.calvibex.schedule.data.repository.SettingsRepository
import com.calvibex.schedule.data.repository.VaccineRepository
import com.calvibex.schedule.data.source.LocalJsonStore
import com.calvibex.schedule.reload
import com.calvibex.schedule.util.MMKVStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocalSettingsTest {

    /**
     * Clears the seeded flag before each test, so each test reads storage afresh rather than
     * whatever an earlier test left in memory.
     */
    @Before
    fun fresh() = reload(SettingsRepository)

    @Test
    fun settingsAreKeptAcrossReload() {
        SettingsRepository.saveQuickOrder(listOf(RecordType.MEDICINE, RecordType.FEED))
        SettingsRepository.addTag("  打疫苗  ")
        SettingsRepository.removeTag("第一次")
        // 2.3 hours comes back as 2.5 below, and 2.25 comes back as 2 in the next test, which fits
        // snapping to half-hour steps.
        SettingsRepository.setFeedIntervalHours(2.3f)
        SettingsRepository.setDefaultTabIndex(3)
        SettingsRepository.dismissFeedForDay("2026-12-16")
        // The weekly switch as an earlier process saved it, while memory still holds the default.
        SettingsRepository.setNotifyWeekly(false)
        // Writing storage right after the setter makes storage and memory disagree, so the true
        // read after reload shows that the value comes from storage.
        LocalJsonStore.writeBoolean("notify_weekly", true, LocalJsonStore.Scope.GLOBAL)
        reload(SettingsRepository)

        assertTrue(SettingsRepository.notifyWeekly.value)
        // The added tag is expected without its surrounding spaces, so addTag trims it before
        // storing it.
        assertEquals(SeedData.defaultTags() - "第一次" + "打疫苗", SettingsRepository.allTags())
        assertEquals(listOf(RecordType.MEDICINE, RecordType.FEED), SettingsRepository.quickOrder.value.take(2))
        // The two moved types stay at the front and the rest of QUICK_ORDER follows, so the list
        // still holds every picker type.
        assertEquals(RecordType.QUICK_ORDER.size, SettingsRepository.quickOrder.value.size)
        assertEquals(2.5f, SettingsRepository.feedIntervalHours())
        assertEquals(3, SettingsRepository.defaultTabIndex())
        assertTrue(SettingsRepository.isFeedDismissed("2026-12-16"))
        assertFalse(SettingsRepository.isFeedDismissed("2026-12-17"))
    }

    @Test
    fun settingsRulesRestoreSnapAndClamp() {
        // Unknown names are dropped, duplicates removed, missing types appended in picker order.
        MMKVStore.putString(LocalJsonStore.fullKey("quick_order", LocalJsonStore.Scope.GLOBAL), "[\"STOOL\",\"BOGUS\",\"STOOL\"]")
        // Tab 9 is out of range and is expected back as 4 after the reload, so the stored index is
        // clamped.
        LocalJsonStore.writeInt("default_tab", 9, LocalJsonStore.Scope.GLOBAL)
        reload(SettingsRepository)
        assertEquals(4, SettingsRepository.defaultTabIndex())
        assertEquals(listOf(RecordType.STOOL) + (RecordType.QUICK_ORDER - RecordType.STOOL), SettingsRepository.quickOrder.value)
        SettingsRepository.setFeedIntervalHours(2.25f)
        assertEquals(2f, SettingsRepository.feedIntervalHours())
        // 9 hours is clamped to 4 and read through the millisecond form: 4 × 3,600,000 =
        // 14,400,000 ms.
        SettingsRepository.setFeedIntervalHours(9f)
        assertEquals(4f * 3_600_000f, SettingsRepository.feedIntervalMs().toFloat())
        // Neither a blank tag nor "出门" changes the list; it stays equal to the default tags.
        SettingsRepository.addTag(" ")
        SettingsRepository.addTag("出门")
        assertEquals(SeedData.defaultTags(), SettingsRepository.allTags())
        // A dismissal is matched by its exact day string, so a neighbouring day does not count as
        // dismissed.
        SettingsRepository.dismissFeedForDay("2026-12-17")
        assertFalse(SettingsRepository.isFeedDismissed("2026-12-16"))
    }

    @Test
    fun vaccineMarksAreKeptPerBaby() {
        val first = SeedData.vaccineSchedule().first().id
        // Marks are kept per baby id, so baby2 below shows no progress from this mark on baby1.
        VaccineRepository.markDone("baby1", first, true, 1_000L)
        assertEquals(1_000L, VaccineRepository.items("baby1").first().dateMs)
        // progress pairs the number of items done with the size of the whole schedule.
        assertEquals(1 to SeedData.vaccineSchedule().size, VaccineRepository.progress("baby1"))
        assertEquals(0, VaccineRepository.progress("baby2").first)

        // Undoing clears the date to 0, even though a new date of 2000 is passed.
        VaccineRepository.markDone("baby1", first, false, 2_000L)
        val undone = VaccineRepository.items("baby1").first()
        assertFalse(undone.done)
        assertEquals(0L, undone.dateMs)
    }
}
