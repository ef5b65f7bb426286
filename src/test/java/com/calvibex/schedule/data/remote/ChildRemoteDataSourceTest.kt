/*
 * Calls ChildRemoteDataSource against a fresh backend stub in every test, logged in as PHONE in
 * setUp and stopped in tearDown. It checks that a list call collects every page and that an
 * uploaded image reads back byte for byte. It also checks how failures arrive: server refusals
 * carry their own messages, auth-required is recognised both from an envelope and from a missing
 * session, a lost network is kept apart from these, and a cancelled caller is not turned into a
 * failure.
 */
package com.calvibex.schedule.data.remote

import android.net.Uri
import com.calvibex.schedule.loginOnStub
import com.calvibex.schedule.net.api.ApiResponse
import com.calvibex.schedule.net.api.AuthRequiredException
import com.calvibex.schedule.net.api.BabyPayload
import com.calvibex.schedule.net.api.LoginPayload
import com.calvibex.schedule.net.api.RecordPayload
import com.calvibex.schedule.net.api.SmsCodePayload
import com.calvibex.schedule.net.api.requireData
import com.calvibex.schedule.util.UserPrefs
import com.calvibex.stubserver.BackendStubServer
import java.io.File
import java.net.URL
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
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
    fun setUp() {
        // A new stub for every test, so codes and data from one test never reach the next.
        server = loginOnStub(PHONE)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Returns only the new baby's id, which is then used as babyId for records and for uploads.
     */
    private suspend fun baby(name: String) = createBaby(BabyPayload(nickname = name)).id

    /** listRecordsCall reads page after page through requirePage until the server says there is no more */
    @Test
    fun aListReadsEveryPage() = runBlocking<Unit> {
        val a = baby("大宝")
        // Timestamps 0 to 200 keep the records distinct, so a total of 201 shows that no page was
        // lost or read twice.
        repeat(201) { createRecord(RecordPayload(babyId = a, type = "FEED", timestamp = it.toLong())) }
        assertEquals(201, ds.listRecordsCall(a, "", "", null).size)
    }

    @Test
    fun uploadAndFetchBack() = runBlocking<Unit> {
        val bytes = byteArrayOf(-119, 80, 78, 71, 0, 13, 10, -1)
        val file = File.createTempFile("pic", ".png").apply { writeBytes(bytes); deleteOnExit() }
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        // The returned URL points at the stub, and fetching it must return exactly the bytes
        // written.
        val url = ImageUploader.upload(resolver, Uri.fromFile(file), baby("大宝")).getOrThrow()
        assertTrue(url.startsWith(server.baseUrl))
        assertArrayEquals(bytes, URL(url).readBytes())
        // A file that does not exist comes back as a failed Result carrying the unreadable-image
        // message, not as a thrown exception.
        val unreadable = ImageUploader.upload(resolver, Uri.fromFile(File(file.path + ".gone")), null)
        assertEquals("无法读取图片", unreadable.exceptionOrNull()?.message)
    }

    @Test
    fun errorPaths() = runBlocking<Unit> {
        requireData(ds.api.sendSmsCode(SmsCodePayload(OTHER_PHONE)))
        // Appending a digit makes the code wrong whatever the real code is; the server's message
        // becomes the exception message.
        val wrongCode = callSafely { ds.api.login(LoginPayload(OTHER_PHONE, server.smsCodeFor(OTHER_PHONE) + "0")).let { requireData(it) } }
        assertEquals("验证码错误", wrongCode.exceptionOrNull()?.message)
        val noBaby = callSafely { createRecord(RecordPayload(babyId = "none", type = "FEED")) }
        assertEquals("宝宝不存在", noBaby.exceptionOrNull()?.message)
        // An envelope with only the auth-required code and no data still counts as auth-required.
        val envelope401 = runCatching { requireData(ApiResponse<Any?>(code = ApiResponse.CODE_AUTH_REQUIRED)) }
        assertTrue(AuthRequiredException.isAuthRequired(envelope401.exceptionOrNull()!!))

        UserPrefs.clear()
        // With the session cleared, the call fails with an IllegalStateException that counts as
        // auth-required and carries the default message.
        val noSession = callSafely { listBabies() }.exceptionOrNull()!!
        assertTrue(noSession is IllegalStateException && AuthRequiredException.isAuthRequired(noSession))
        assertEquals(AuthRequiredException.DEFAULT_MESSAGE, noSession.message)
        server.stop()
        // Once the server is stopped, the failure is a network one and does not count as
        // auth-required.
        val offline = callSafely { listBabies() }.exceptionOrNull()!!
        assertFalse(AuthRequiredException.isAuthRequired(offline))
        assertEquals("网络连接失败，请检查网络", offline.message)

        // A cancelled caller stops there; the cancellation does not come back as a failure.
        var wentOn = false
        // yield lets the child reach awaitCancellation, then cancel and join wait for it to end.
        // wentOn stays false because the cancellation passes through callSafely instead of coming
        // back as a result.
        launch { callSafely { awaitCancellation() }; wentOn = true }.apply { yield(); cancel(); join() }
        assertFalse(wentOn)
    }

    private companion object {
        const val PHONE = "13800000001"
        const val OTHER_PHONE = "13900000002"
    }
}
