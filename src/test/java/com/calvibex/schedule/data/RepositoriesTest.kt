package com.calvibex.schedule.data

import android.net.Uri
import com.calvibex.schedule.at
import com.calvibex.schedule.data.model.BabyProfile
import com.calvibex.schedule.data.model.BabyRecord
import com.calvibex.schedule.data.model.Milestone
import com.calvibex.schedule.data.model.RecordCategory
import com.calvibex.schedule.data.model.RecordScene
import com.calvibex.schedule.data.model.RecordType
import com.calvibex.schedule.data.model.SpecialRecord
import com.calvibex.schedule.data.model.SpecialType
import com.calvibex.schedule.data.repository.AlbumRepository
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
import com.calvibex.schedule.loginOnStub
import com.calvibex.schedule.resetMemory
import com.calvibex.schedule.util.MMKVStore
import com.calvibex.schedule.util.UserPrefs
import com.calvibex.stubserver.BackendStubServer
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RepositoriesTest {

    private lateinit var server: BackendStubServer
    private val now = System.currentTimeMillis()

    @Before
    fun setUp() {
        resetMemory()
        server = loginOnStub()
    }

    @After
    fun tearDown() = server.stop()

    private fun baby(name: String) = runBlocking { BabyRepository.add(BabyProfile(nickname = name, birthTimeMs = at(2026, 1, 1))).getOrThrow() }

    private fun record(type: RecordType, ts: Long = now, vararg metrics: Pair<String, Float>) =
        runBlocking { RecordRepository.add(BabyRecord(type = type, timestamp = ts, metrics = mapOf(*metrics))).getOrThrow() }

    @Test
    fun babyAddedEditedSwitchedAndDeletedWithItsData() = runBlocking<Unit> {
        val first = baby("大宝")
        val second = baby("二宝")
        assertEquals(first.id, BabyRepository.currentId())
        record(RecordType.FEED)
        BabyRepository.update(second.copy(nickname = "小二")).getOrThrow()
        assertEquals("小二", BabyRepository.findById(second.id)?.nickname)

        BabyRepository.switchTo(second.id).getOrThrow()
        assertEquals(listOf(false, true), BabyRepository.all().map { it.isCurrent })
        assertTrue(RecordRepository.all().isEmpty())
        record(RecordType.DIAPER)

        BabyRepository.delete(second.id).getOrThrow()
        assertEquals(first.id, BabyRepository.currentId())
        assertEquals(listOf(RecordType.FEED), RecordRepository.all().map { it.type })
        assertTrue(BabyRepository.switchTo("nobody").isFailure)
    }

    @Test
    fun recordAddedEditedStarredAndDeletedWithTodayCounts() = runBlocking<Unit> {
        baby("大宝")
        val feed = record(RecordType.FEED, now, "amount" to 120f)
        record(RecordType.FEED, now - 2 * 86_400_000L)
        record(RecordType.SLEEP, at(2026, 1, 1), "startTime" to 1f, "endTime" to 2f)
        assertEquals(listOf(3, 1, 1), listOf(RecordRepository.totalCount(), RecordRepository.todayRecordCount(), RecordRepository.todayFeedCount()))

        RecordRepository.update(feed.copy(title = "夜奶")).getOrThrow()
        RecordRepository.toggleFavorite(feed.id).getOrThrow()
        assertEquals("夜奶" to true, RecordRepository.findById(feed.id)!!.let { it.title to it.favorite })
        RecordRepository.delete(feed.id).getOrThrow()
        assertNull(RecordRepository.findById(feed.id))
        assertTrue(RecordRepository.toggleFavorite(feed.id).isFailure)

        // What was written is on the server: a new process syncs the same records back.
        resetMemory()
        assertEquals(Outcome.Done, SyncCoordinator.refresh(SyncScope.RECORD))
        assertEquals(2, RecordRepository.all().size)
    }

    @Test
    fun milestoneAchievedEditedAndDeletedWithItsRecord() = runBlocking<Unit> {
        baby("大宝")
        val m = MilestoneRepository.achieve(Milestone(title = "抬头稳了", timestamp = at(2026, 3, 1), ageMonths = 2)).getOrThrow()
        val asRecord = RecordRepository.all().single()
        assertEquals(RecordCategory.MILESTONE to "抬头稳了", asRecord.category to asRecord.title)
        assertTrue(RecordScene.GROW.matches(asRecord))

        MilestoneRepository.update(m.copy(title = "抬头很稳", timestamp = at(2026, 3, 2))).getOrThrow()
        assertEquals(listOf("抬头很稳" to at(2026, 3, 2)), RecordRepository.all().map { it.title to it.timestamp })
        MilestoneRepository.achieve(Milestone(title = "翻身", timestamp = at(2026, 5, 1))).getOrThrow()
        assertEquals(listOf("翻身", "抬头很稳"), MilestoneRepository.all().map { it.title })

        MilestoneRepository.deleteWithRecord(MilestoneRepository.all().last()).getOrThrow()
        assertEquals(listOf("翻身"), MilestoneRepository.all().map { it.title } )
        assertEquals(listOf("翻身"), RecordRepository.all().map { it.title })
    }

    @Test
    fun specialRecordsOfEachType() = runBlocking<Unit> {
        val score = SpecialRepository.add(SpecialRecord(type = SpecialType.SCORE, metrics = mapOf("score" to 90f))).getOrThrow()
        SpecialRepository.add(SpecialRecord(type = SpecialType.PIGGY, metrics = mapOf("amount" to 5f))).getOrThrow()
        SpecialRepository.add(SpecialRecord(type = SpecialType.PREPAID, metrics = mapOf("total" to 100f))).getOrThrow()
        SpecialRepository.update(score.copy(title = "期中")).getOrThrow()
        assertEquals("期中", SpecialRepository.findById(score.id)?.title)
        assertEquals(listOf(1, 1, 1), SpecialType.values().map { SpecialRepository.byType(it).size })

        SpecialRepository.delete(score.id).getOrThrow()
        resetMemory()
        assertEquals(Outcome.Done, SyncCoordinator.refresh(SyncScope.SPECIAL))
        assertEquals(listOf(0, 1, 1), SpecialType.values().map { SpecialRepository.byType(it).size })
    }

    @Test
    fun photosAndAlbumsWithBackupStatus() = runBlocking<Unit> {
        baby("大宝")
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "p.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        val photo = AlbumRepository.putPhoto(resolver, Uri.fromFile(file), at(2026, 12, 3)).getOrThrow()
        assertTrue(photo.remoteUrl.startsWith(server.baseUrl))
        record(RecordType.DIARY)
        assertEquals(listOf(photo.id), AlbumRepository.photosInYearMonth(2026, 12).map { it.id })
        assertTrue(AlbumRepository.photosInYearMonth(2026, 11).isEmpty())
        assertEquals(1 to 1, AlbumRepository.backupStatus().let { it.backedUpPhotos to it.backedUpDiaries })

        val album = AlbumRepository.createAlbum(" 旅行 ").getOrThrow()
        AlbumRepository.updateAlbum(album.copy(name = "出游")).getOrThrow()
        assertTrue(AlbumRepository.deleteAlbum(album.copy(system = true)).isFailure)
        assertEquals(listOf("出游"), AlbumRepository.allAlbums().map { it.name })
        AlbumRepository.deleteAlbum(album).getOrThrow()
        AlbumRepository.deletePhoto(photo.id).getOrThrow()
        assertEquals(0 to 0, AlbumRepository.photoCount() to AlbumRepository.allAlbums().size)
        assertTrue(AlbumRepository.putPhoto(resolver, Uri.fromFile(File(file.parent, "missing.jpg"))).isFailure)
    }

    @Test
    fun eachScopeSyncFillsRepositoriesAfterLoginAndNothingForAGuest() = runBlocking<Unit> {
        baby("大宝")
        record(RecordType.FEED)
        MilestoneRepository.achieve(Milestone(title = "翻身", timestamp = now)).getOrThrow()
        SpecialRepository.add(SpecialRecord(type = SpecialType.PIGGY)).getOrThrow()

        SyncScope.values().forEach { scope ->
            resetMemory()
            assertEquals(scope.name, Outcome.Done, SyncCoordinator.refresh(scope))
            assertEquals(scope.name, "大宝", BabyRepository.current()?.nickname)
        }
        assertEquals(2, RecordRepository.all().size)
        assertEquals(1, MilestoneRepository.all().size)
        assertEquals(1, SpecialRepository.byType(SpecialType.PIGGY).size)

        UserPrefs.clear()
        resetMemory()
        assertEquals(Outcome.NotLoggedIn, SyncCoordinator.refresh(SyncScope.HOME))
        assertTrue(BabyRepository.all().isEmpty())
    }

    @Test
    fun refusedSessionAndServerErrorsAreReportedApart() = runBlocking<Unit> {
        UserPrefs.saveSession("expired", UserPrefs.userId, UserPrefs.userPhone)
        assertEquals(Outcome.AuthExpired, SyncCoordinator.refresh(SyncScope.MINE))
        server.stop()
        val error = SyncCoordinator.refresh(SyncScope.HOME)
        assertTrue(error is Outcome.Error && error.message.contains("网络"))
        server = BackendStubServer().start()
    }

    @Test
    fun logoutEmptiesMemoryAndTheUsersDiskScope() = runBlocking<Unit> {
        baby("大宝")
        record(RecordType.FEED)
        val babiesKey = StoreKeys.userPrefix(UserPrefs.userId) + "babies"
        assertTrue(MMKVStore.getString(babiesKey).contains("大宝"))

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
        assertEquals(at(2026, 12, 14) to at(2026, 12, 21), GrowthRepository.periodRange(Period.WEEK, wednesday))
        assertEquals(at(2026, 12, 14) to at(2026, 12, 21), GrowthRepository.periodRange(Period.WEEK, at(2026, 12, 20, 23)))
        assertEquals(at(2026, 12, 1) to at(2027, 1, 1), GrowthRepository.periodRange(Period.MONTH, wednesday))
        assertEquals(at(2026, 1, 1) to at(2027, 1, 1), GrowthRepository.periodRange(Period.YEAR, wednesday))

        val today = at(2026, 12, 16, 8)
        record(RecordType.FEED, today, "amount" to 100f)
        record(RecordType.FEED, today + 3_600_000L, "amount" to 50f)
        record(RecordType.GROWTH, at(2026, 12, 14, 9), "height" to 70f, "weight" to 8.5f)
        record(RecordType.SLEEP, at(2026, 12, 15), "startTime" to 22f, "endTime" to 6f)
        record(RecordType.FEED, at(2026, 12, 1), "amount" to 80f)

        val week = GrowthRepository.periodSummary(Period.WEEK, wednesday)
        assertEquals(listOf(4f, 2f, 150f, 480f, 70f, 8.5f),
            listOf(week.recordCount.toFloat(), week.feedCount.toFloat(), week.feedTotalMl, week.sleepMinutes, week.latestHeight, week.latestWeight))
        assertEquals(3, GrowthRepository.periodSummary(Period.MONTH, wednesday).feedCount)

        val charts = GrowthRepository.charts(7, wednesday)
        assertEquals(listOf(0f, 0f, 0f, 0f, 0f, 0f, 150f), charts.feedTrendPoints.map { it.second })
        assertEquals(listOf(5f to 2f, 6f to 6f), charts.sleepDailyPoints.filter { it.second > 0f })
        assertEquals(listOf(4f to 70f), charts.heightPoints)
        assertEquals(2, GrowthRepository.recordsOfDay("2026-12-16").size)
    }
}
