/*
 * Drives the login screen and the login gate through Robolectric activities against a backend
 * stub. setUp logs in once to start the stub and then clears the session, so each test begins as a
 * guest with nothing in memory. The tests cover the SMS code with the privacy checkbox, backing
 * out, requireLogin running its action only after a successful login result, and a refused token
 * that leads to login, empties memory, and reloads data once the user logs in again. waitUntil
 * covers the work that clicks hand to other threads.
 */
package com.calvibex.schedule.ui

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import com.calvibex.schedule.R
import com.calvibex.schedule.data.model.BabyProfile
import com.calvibex.schedule.data.repository.BabyRepository
import com.calvibex.schedule.data.repository.AlbumRepository
import com.calvibex.schedule.data.repository.RecordRepository
import com.calvibex.schedule.ui.record.idle
import com.calvibex.schedule.ui.record.openTab
import com.calvibex.schedule.ui.record.text
import com.calvibex.schedule.loginOnStub
import com.calvibex.schedule.resetMemory
import com.calvibex.schedule.ui.baby.MultiBabyActivity
import com.calvibex.schedule.ui.login.LoginActivity
import com.calvibex.schedule.ui.mine.OutingListActivity
import com.calvibex.schedule.ui.widget.FieldInputView
import com.calvibex.schedule.util.UserPrefs
import com.calvibex.schedule.waitUntil
import com.calvibex.stubserver.BackendStubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private lateinit var server: BackendStubServer
    /**
     * A different number from loginOnStub's default, so this phone logs in as a second user on the
     * stub.
     */
    private val phone = "13900000002"

    @Before
    fun setUp() {
        // Memory is wiped before the stub starts, so nothing from an earlier test remains.
        resetMemory()
        server = loginOnStub()
        // The stub keeps the first user, but the app starts every test logged out.
        UserPrefs.clear()
    }

    @After
    fun tearDown() = server.stop()

    private fun LoginActivity.type(id: Int, text: String) = findViewById<FieldInputView>(id).editText.setText(text)

    private fun LoginActivity.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun loginWithTheSmsCodeSavesTheSession() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.type(R.id.field_phone, phone)
        login.click(R.id.btn_send_code)
        // Sending the code runs off the main thread, so the test waits until the stub holds a code
        // for this phone.
        waitUntil { server.smsCodeFor(phone) != null }
        val code = server.smsCodeFor(phone)!!

        login.type(R.id.field_code, code)
        login.click(R.id.btn_login)
        // The agreement box is still unchecked here, so the first attempt is refused with the
        // privacy toast.
        assertEquals(login.getString(R.string.login_privacy_required), ShadowToast.getTextOfLatestToast())
        login.findViewById<CheckBox>(R.id.cb_agree).isChecked = true
        // Picks a wrong code that always differs from the real one.
        login.type(R.id.field_code, if (code == "000000") "111111" else "000000")
        login.click(R.id.btn_login)
        // A new toast means the wrong code has been answered. The screen stays open and no session
        // is saved.
        waitUntil { ShadowToast.getTextOfLatestToast() != login.getString(R.string.login_privacy_required) }
        assertFalse(login.isFinishing || UserPrefs.isLoggedIn())

        login.type(R.id.field_code, code)
        login.click(R.id.btn_login)
        waitUntil { login.isFinishing }
        // A successful login finishes with RESULT_OK and stores the phone that logged in.
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertEquals(phone, UserPrefs.userPhone)
    }

    @Test
    fun backOutOfLoginIsCanceled() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Closing the screen without logging in finishes it with RESULT_CANCELED.
        login.click(R.id.iv_close)
        assertTrue(login.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).resultCode)
    }

    @Test
    fun requireLoginAsAGuestRunsTheActionOnlyAfterALogin() {
        val screen = Robolectric.buildActivity(OutingListActivity::class.java).setup().get()
        var runs = 0
        // As a guest the action does not run; instead the screen starts LoginActivity for a
        // result.
        screen.requireLogin { runs++ }
        val toLogin = shadowOf(screen).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, toLogin.intent.component?.className)
        // A cancelled result drops the pending action, so it never runs.
        shadowOf(screen).receiveResult(toLogin.intent, Activity.RESULT_CANCELED, null)
        assertEquals(0, runs)

        screen.requireLogin { runs++ }
        val again = shadowOf(screen).nextStartedActivityForResult
        // Logging in on the stub before delivering RESULT_OK matches what a real login leaves
        // behind, so the pending action runs exactly once.
        loginOnStub(phone, server)
        shadowOf(screen).receiveResult(again.intent, Activity.RESULT_OK, null)
        assertEquals(1, runs)
        // Now that a session exists, requireLogin runs the action at once without starting the
        // login screen.
        screen.requireLogin { runs++ }
        assertEquals(2, runs)
    }

    @Test
    fun aRefusedSessionLeadsToLoginAndTheRefreshRunsAfterIt() {
        loginOnStub(phone, server)
        // The baby is saved to the server for this user, so it can be loaded again after a later
        // login.
        runBlocking { BabyRepository.add(BabyProfile(nickname = "大宝")).getOrThrow() }
        val userId = UserPrefs.userId

        // Backed out of, with the app open: a guest, with nothing of the old user's in memory
        val home = openTab(R.id.tab_home)
        // Home must show the server's baby before the session is refused, so the check after
        // cancelling proves that memory was emptied.
        waitUntil { home.text(R.id.tv_nickname) == "大宝" }
        var screen = refuseSession(userId)
        // Cancelling the login leaves a guest: babies, records and photos are emptied, and home
        // shows the guest label.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        idle()
        assertTrue(BabyRepository.all().isEmpty() && RecordRepository.all().isEmpty() && AlbumRepository.photos.value.isEmpty())
        assertEquals(home.getString(R.string.home_guest_baby_profile), home.text(R.id.tv_nickname))

        screen = refuseSession(userId)
        val toLogin = shadowOf(screen).nextStartedActivityForResult
        // Logging in again with the same phone, then delivering RESULT_OK, starts the refresh that
        // brings the baby back.
        loginOnStub(phone, server)
        shadowOf(screen).receiveResult(toLogin.intent, Activity.RESULT_OK, null)
        waitUntil { BabyRepository.all().isNotEmpty() }
        assertEquals("大宝", BabyRepository.current()?.nickname)
    }

    /** The several-babies page refreshes on a session that the server refuses, and opens the login. */
    private fun refuseSession(userId: String): MultiBabyActivity {
        // The user id stays the same but the token is one the stub refuses; opening
        // MultiBabyActivity starts the refresh that the stub rejects.
        UserPrefs.saveSession("expired", userId, phone)
        val screen = Robolectric.buildActivity(MultiBabyActivity::class.java).setup().get()
        // Waits until the login screen has been started; peek leaves that intent for the caller to
        // take.
        waitUntil { shadowOf(screen).peekNextStartedActivityForResult() != null }
        assertEquals(screen.getString(R.string.auth_expired_toast), ShadowToast.getTextOfLatestToast())
        // The refused session is cleared locally and the expiry toast is shown.
        assertFalse(UserPrefs.isLoggedIn())
        return screen
    }
}
