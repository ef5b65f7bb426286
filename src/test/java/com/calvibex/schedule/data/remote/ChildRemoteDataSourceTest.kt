package com.calvibex.schedule.data.remote

import android.net.Uri
import com.calvibex.schedule.net.api.AlbumPayload
import com.calvibex.schedule.net.api.ApiResponse
import com.calvibex.schedule.net.api.AuthRequiredException
import com.calvibex.schedule.net.api.BabyPayload
import com.calvibex.schedule.net.api.LoginPayload
import com.calvibex.schedule.net.api.MilestonePayload
import com.calvibex.schedule.net.api.PhotoPayload
import com.calvibex.schedule.net.api.RecordPayload
import com.calvibex.schedule.net.api.SmsCodePayload
import com.calvibex.schedule.net.api.SpecialRecordPayload
import com.calvibex.schedule.net.api.requireData
import com.calvibex.schedule.net.http.NetworkManager
import com.calvibex.schedule.util.UserPrefs
import com.calvibex.stubserver.BackendStubServer
import java.io.File
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** 每个测试在本进程内起一个后端替身（空闲端口），登录一个新用户后经 ChildRemoteDataSource 调用 */
@RunWith(RobolectricTestRunner::class)
class ChildRemoteDataSourceTest {

    private lateinit var server: BackendStubServer
    private val ds = ChildRemoteDataSource

    @Before
    fun setUp() = runBlocking {
        server = BackendStubServer().start()
        NetworkManager.baseUrl = server.baseUrl
        requireData(ds.api.sendSmsCode(SmsCodePayload(PHONE)))
        val login = requireData(ds.api.login(LoginPayload(PHONE, server.smsCodeFor(PHONE)!!)))
        assertTrue(login.token.isNotBlank())
        UserPrefs.saveSession(login.token, login.user.id, login.user.phone)
    }

    @After
    fun tearDown() = server.stop()

    private suspend fun baby(name: String) = createBaby(BabyPayload(nickname = name)).id

    @Test
    fun babiesAndBootstrap() = runBlocking<Unit> {
        val a = createBaby(BabyPayload(nickname = "大宝", gender = 1, birthWeight = 3.2f))
        val b = createBaby(BabyPayload(nickname = "二宝"))
        assertEquals(listOf(true, false), listOf(a.isCurrent, b.isCurrent))
        assertEquals("小二", ds.updateBabyCall(b.id, BabyPayload(nickname = "小二", gender = 2)).nickname)
        assertTrue(ds.setCurrentBabyCall(b.id).isCurrent)
        assertEquals(listOf("大宝" to false, "小二" to true), listBabies().map { it.nickname to it.isCurrent })
        val boot = fetchBootstrap()
        assertEquals(PHONE, boot.user.phone)
        assertEquals(listOf(2, b.id), listOf(boot.babies.size, boot.currentBaby?.id))
        deleteBaby(b.id)
        assertEquals(listOf(a.id to 3.2f), listBabies().map { it.id to it.birthWeight })
        assertEquals(a.id, fetchBootstrap().currentBaby?.id)
    }

    @Test
    fun records() = runBlocking<Unit> {
        val a = baby("大宝")
        val b = baby("二宝")
        repeat(205) {
            createRecord(RecordPayload(babyId = a, type = "FEED", category = "DIET", timestamp = it.toLong(), favorite = it < 3))
        }
        val nap = createRecord(RecordPayload(babyId = a, type = "SLEEP", category = "SLEEP", mood = "CALM"))
        createRecord(RecordPayload(babyId = b, type = "SLEEP", category = "SLEEP"))
        val feeds = ds.listRecordsCall(a, "FEED", "", null)
        assertEquals(205 to 204L, feeds.size to feeds.first().timestamp)
        assertEquals(3, ds.listRecordsCall(a, "", "ALL", true).size)
        assertEquals(3, ds.listRecordsCall(a, "", "FAVORITE", null).size)
        ds.updateRecordCall(nap.id, RecordPayload(babyId = a, type = "SLEEP", category = "SLEEP", title = "午睡", favorite = true))
        val naps = ds.listRecordsCall(a, "", "SLEEP", true)
        assertEquals(listOf("午睡" to null), naps.map { it.title to it.mood })
        assertEquals(1, ds.listRecordsCall(b, "", "", null).size)
        deleteRecord(nap.id)
        assertEquals(205, ds.listRecordsCall(a, "", "", null).size)
    }

    @Test
    fun specialRecords() = runBlocking<Unit> {
        val score = createSpecialRecord(SpecialRecordPayload(type = "SCORE", title = "期中"))
        createSpecialRecord(SpecialRecordPayload(type = "PIGGY", title = "压岁钱"))
        ds.updateSpecialRecordCall(score.id, SpecialRecordPayload(type = "SCORE", title = "期末", metrics = mapOf("score" to 98.5f)))
        assertEquals(listOf("期末" to 98.5f), ds.listSpecialRecordsCall("SCORE").map { it.title to it.metrics["score"] })
        deleteSpecialRecord(score.id)
        assertEquals(listOf("压岁钱"), ds.listSpecialRecordsCall("").map { it.title })
    }

    @Test
    fun milestones() = runBlocking<Unit> {
        val a = baby("大宝")
        val b = baby("二宝")
        val roll = createMilestone(MilestonePayload(babyId = a, title = "会翻身", ageMonths = 3))
        createMilestone(MilestonePayload(babyId = b, title = "会坐"))
        ds.updateMilestoneCall(roll.id, MilestonePayload(babyId = a, title = "会翻身了", ageText = "4个月", ageMonths = 4))
        assertEquals(listOf("会翻身了" to 4), listMilestones(a).map { it.title to it.ageMonths })
        deleteMilestone(roll.id)
        assertEquals(listOf(0, 1), listOf(listMilestones(a).size, listMilestones(b).size))
    }

    @Test
    fun photosAndAlbums() = runBlocking<Unit> {
        val a = baby("大宝")
        val first = createPhoto(PhotoPayload(babyId = a, remoteUrl = "u1", timestamp = 1))
        createPhoto(PhotoPayload(babyId = a, localPath = "/sdcard/2.jpg", timestamp = 2))
        assertEquals(listOf(2L, 1L), listPhotos(a).map { it.timestamp })
        deletePhoto(first.id)
        assertEquals(listOf("/sdcard/2.jpg"), listPhotos(a).map { it.localPath })
        val album = createAlbum(AlbumPayload(name = "满月"))
        ds.updateAlbumCall(album.id, AlbumPayload(name = "百天", coverPaths = listOf("u1"), count = 1))
        assertEquals(listOf("百天" to 1), listAlbums().map { it.name to it.count })
        deleteAlbum(album.id)
        assertTrue(listAlbums().isEmpty())
    }

    @Test
    fun uploadAndFetchBack() = runBlocking<Unit> {
        val bytes = byteArrayOf(-119, 80, 78, 71, 0, 13, 10, -1)
        val file = File.createTempFile("pic", ".png").apply { writeBytes(bytes); deleteOnExit() }
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        val url = ImageUploader.upload(resolver, Uri.fromFile(file), baby("大宝")).getOrThrow()
        assertTrue(url.startsWith(server.baseUrl))
        assertArrayEquals(bytes, URL(url).readBytes())
        val unreadable = ImageUploader.upload(resolver, Uri.fromFile(File(file.path + ".gone")), null)
        assertEquals("无法读取图片", unreadable.exceptionOrNull()?.message)
    }

    @Test
    fun errorPaths() = runBlocking<Unit> {
        requireData(ds.api.sendSmsCode(SmsCodePayload(OTHER_PHONE)))
        val wrongCode = callSafely { ds.api.login(LoginPayload(OTHER_PHONE, server.smsCodeFor(OTHER_PHONE) + "0")).let { requireData(it) } }
        assertEquals("验证码错误", wrongCode.exceptionOrNull()?.message)
        val noBaby = callSafely { createRecord(RecordPayload(babyId = "none", type = "FEED")) }
        assertEquals("宝宝不存在", noBaby.exceptionOrNull()?.message)
        val envelope401 = runCatching { requireData(ApiResponse<Any?>(code = ApiResponse.CODE_AUTH_REQUIRED)) }
        assertTrue(AuthRequiredException.isAuthRequired(envelope401.exceptionOrNull()!!))

        UserPrefs.clear()
        val noSession = callSafely { listBabies() }.exceptionOrNull()!!
        assertTrue(noSession is IllegalStateException && AuthRequiredException.isAuthRequired(noSession))
        assertEquals(AuthRequiredException.DEFAULT_MESSAGE, noSession.message)
        server.stop()
        val offline = callSafely { listBabies() }.exceptionOrNull()!!
        assertFalse(AuthRequiredException.isAuthRequired(offline))
        assertEquals("网络连接失败，请检查网络", offline.message)
    }

    private companion object {
        const val PHONE = "13800000001"
        const val OTHER_PHONE = "13900000002"
    }
}
