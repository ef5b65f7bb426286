/*
 * Runs the repositories and SyncCoordinator against the backend stub, using the now and server
 * that this class does not declare. Data added through the repositories must come back from every
 * sync scope after memory is wiped. A refused session must be told apart from a network failure,
 * and logout must empty both memory and the user's stored keys. GrowthRepository's period ranges,
 * summaries and charts are checked against records placed at set times.
 */
package com.calvibex.schedule.data

import com.calvibex.schedule.at
import com.calvibex.schedule.data.model.BabyRecord
import com.calvibex.schedule.data.model.Milestone
import com.calvibex.schedule.data.model.RecordType
import com.calvibex.schedule.data.model.SpecialRecord
import com.calvibex.schedule.data.model.SpecialType
import com.calvibex.schedule.data.repository.BabyRepository
import com.calvibex.schedule.data.repository.GrowthRepository
import com.calvibex.schedule.data.repository.GrowthRepository.Period
import com.calvibex.schedule.data.repository.LocalDataCleaner
import com.calvibex.schedule.data.repository.MilestoneRepository
import com.calvibex.schedule.data.repository.RecordRepository
import com.calvibex.schedule.data.repository.SpecialRepository
import com.calvibex.schedule.data.repository.SyncCoordinator
import com.calvibex.schedule.data.repository.SyncCoordinator.Outcome
import com.calvibex.schedule.data.repository.SyncCoordinator.SyncScope
import com.calvibex.schedule.data.source.StoreKeys
import com.calvibex.schedule.resetMemory
import com.calvibex.schedule.ui.record.ScreenTest
import com.calvibex.schedule.ui.record.addBaby
import com.calvibex.schedule.ui.record.addRecord
import com.calvibex.schedule.util.MMKVStore
import com.calvibex.schedule.util.UserPrefs
import com.calvibex.stubserver.BackendStubServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RepositoriesTest : ScreenTest() {

    /**
     * Every baby here gets the same birth time; only the name changes.
     */
    private fun baby(name: String) = addBaby(name, at(2026, 1, 1))

    private fun record(type: RecordType, ts: Long = now, vararg metrics: Pair<String, Float>) =
        addRecord(BabyRecord(type = type, timestamp = ts, metrics = mapOf(*metrics)))

    @Test
    fun eachScopeSyncFillsRepositoriesAfterLoginAndNothingForAGuest() = runBlocking<Unit> {
        // These writes must reach the server, because the loop below wipes memory before each sync
        // and still expects the baby back.
        baby("大宝")
        record(RecordType.FEED)
        MilestoneRepository.achieve(Milestone(title = "翻身", timestamp = now)).getOrThrow()
        SpecialRepository.add(SpecialRecord(type = SpecialType.PIGGY)).getOrThrow()

        // Memory is wiped before each scope, so every scope alone must restore the current baby
        // without relying on another scope's run.
        SyncScope.values().forEach { scope ->
            resetMemory()
            assertEquals(scope.name, Outcome.Done, SyncCoordinator.refresh(scope))
            assertEquals(scope.name, "大宝", BabyRepository.current()?.nickname)
        }
        assertEquals(2, RecordRepository.all().size)
        assertEquals(1, MilestoneRepository.all().size)
        assertEquals(1, SpecialRepository.byType(SpecialType.PIGGY).size)

        // Clearing the session and memory leaves a guest: refresh reports NotLoggedIn and loads no
        // babies.
        UserPrefs.clear()
        resetMemory()
        assertEquals(Outcome.NotLoggedIn, SyncCoordinator.refresh(SyncScope.HOME))
        assertTrue(BabyRepository.all().isEmpty())
    }

    @Test
    fun refusedSessionAndServerErrorsAreReportedApart() = runBlocking<Unit> {
        // The user stays the same but the token becomes one the stub refuses, so refresh reports
        // AuthExpired rather than Error.
        UserPrefs.saveSession("expired", UserPrefs.userId, UserPrefs.userPhone)
        assertEquals(Outcome.AuthExpired, SyncCoordinator.refresh(SyncScope.MINE))
        // With the server stopped, refresh reports an Error whose message mentions the network,
        // kept apart from the refused session above.
        server.stop()
        val error = SyncCoordinator.refresh(SyncScope.HOME)
        assertTrue(error is Outcome.Error && error.message.contains("网络"))
        // Puts a running server back into the shared field once this test has stopped the old one.
        server = BackendStubServer().start()
    }

    @Test
    fun logoutEmptiesMemoryAndTheUsersDiskScope() = runBlocking<Unit> {
        baby("大宝")
        record(RecordType.FEED)
        // A user's stored keys are the user prefix plus a name; after adding the baby, the babies
        // value holds its nickname.
        val babiesKey = StoreKeys.userPrefix(UserPrefs.userId) + "babies"
        assertTrue(MMKVStore.getString(babiesKey).contains("大宝"))

        // The logout steps in order: clear memory and disk, drop the session, then reset sync
        // state. Afterwards the stored key reads as empty.
        LocalDataCleaner.clearAll()
        UserPrefs.clear()
        SyncCoordinator.resetState()
        assertEquals("", MMKVStore.getString(babiesKey))
        assertTrue(BabyRepository.all().isEmpty() && RecordRepository.all().isEmpty())
        assertEquals(Outcome.NotLoggedIn, SyncCoordinator.refresh(SyncScope.HOME))
    }

    @Test
    fun growthPeriodsAndCharts() = runBlocking<Unit> {
        baby("大宝")
        val wednesday = at(2026, 12, 16, 12)
        // A week runs from a Monday up to, but not including, the next Monday. Both the Wednesday
        // and the following Sunday at 23:00 map to the same range.
        assertEquals(at(2026, 12, 14) to at(2026, 12, 21), GrowthRepository.periodRange(Period.WEEK, wednesday))
        assertEquals(at(2026, 12, 14) to at(2026, 12, 21), GrowthRepository.periodRange(Period.WEEK, at(2026, 12, 20, 23)))
        // Months and years work the same way: each starts on its first day and ends at the start
        // of the next.
        assertEquals(at(2026, 12, 1) to at(2027, 1, 1), GrowthRepository.periodRange(Period.MONTH, wednesday))
        assertEquals(at(2026, 1, 1) to at(2027, 1, 1), GrowthRepository.periodRange(Period.YEAR, wednesday))

        val today = at(2026, 12, 16, 8)
        // For the week there are four records: two feeds, the growth record and the sleep record.
        // The feeds total 100 + 50 = 150 ml. The feed on the month's first day falls outside the
        // week but inside the month, which gives 3 feeds for the month.
        record(RecordType.FEED, today, "amount" to 100f)
        record(RecordType.FEED, today + 3_600_000L, "amount" to 50f)
        record(RecordType.GROWTH, at(2026, 12, 14, 9), "height" to 70f, "weight" to 8.5f)
        // startTime 22 and endTime 6 cross midnight: (24 − 22 + 6) × 60 = 480 minutes.
        record(RecordType.SLEEP, at(2026, 12, 15), "startTime" to 22f, "endTime" to 6f)
        record(RecordType.FEED, at(2026, 12, 1), "amount" to 80f)

        val week = GrowthRepository.periodSummary(Period.WEEK, wednesday)
        assertEquals(listOf(4f, 2f, 150f, 480f, 70f, 8.5f),
            listOf(week.recordCount.toFloat(), week.feedCount.toFloat(), week.feedTotalMl, week.sleepMinutes, week.latestHeight, week.latestWeight))
        assertEquals(3, GrowthRepository.periodSummary(Period.MONTH, wednesday).feedCount)

        // Seven daily points end on the reference day, and only the last one holds that day's 150
        // ml.
        val charts = GrowthRepository.charts(7, wednesday)
        assertEquals(listOf(0f, 0f, 0f, 0f, 0f, 0f, 150f), charts.feedTrendPoints.map { it.second })
        // The 22-to-6 sleep is split at midnight: 2 hours fall on the day before (index 5) and 6
        // hours on the reference day (index 6).
        assertEquals(listOf(5f to 2f, 6f to 6f), charts.sleepDailyPoints.filter { it.second > 0f })
        // The growth record falls two days before the reference day, so its height sits at index
        // 4.
        assertEquals(listOf(4f to 70f), charts.heightPoints)
        // Looking up the day key returns only the two feeds of that day.
        assertEquals(2, GrowthRepository.recordsOfDay("2026-12-16").size)
    }
}
