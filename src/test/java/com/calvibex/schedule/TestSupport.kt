package com.calvibex.schedule

import com.calvibex.schedule.data.remote.ChildRemoteDataSource
import com.calvibex.schedule.data.repository.LocalDataCleaner
import com.calvibex.schedule.data.repository.SyncCoordinator
import com.calvibex.schedule.net.api.LoginPayload
import com.calvibex.schedule.net.api.SmsCodePayload
import com.calvibex.schedule.net.api.requireData
import com.calvibex.schedule.net.http.NetworkManager
import com.calvibex.schedule.util.UserPrefs
import com.calvibex.stubserver.BackendStubServer
import android.os.Looper
import android.view.View
import com.calvibex.schedule.ui.main.MainActivity
import com.calvibex.schedule.ui.splash.SplashActivity
import com.calvibex.schedule.util.OnboardingPrefs
import com.calvibex.schedule.util.PrivacyPrefs
import org.robolectric.Robolectric
import java.util.Calendar
import org.robolectric.Shadows
import kotlinx.coroutines.runBlocking

/** Makes a lazily loaded repository object read its stored values again, as after a restart. */
fun reload(repository: Any) {
    repository.javaClass.getDeclaredField("seeded").apply { isAccessible = true }.setBoolean(repository, false)
}

/** Local time in ms for the given date and time. */
fun at(year: Int, month: Int, day: Int, hour: Int = 0, minute: Int = 0): Long =
    Calendar.getInstance().apply { clear(); set(year, month - 1, day, hour, minute) }.timeInMillis

/** Starts the backend stand-in on a free port, points the app at it and logs [phone] in. */
fun loginOnStub(phone: String = "13800000001", server: BackendStubServer = BackendStubServer().start()): BackendStubServer =
    runBlocking {
        NetworkManager.baseUrl = server.baseUrl
        val api = ChildRemoteDataSource.api
        requireData(api.sendSmsCode(SmsCodePayload(phone)))
        val login = requireData(api.login(LoginPayload(phone, server.smsCodeFor(phone)!!)))
        UserPrefs.saveSession(login.token, login.user.id, login.user.phone)
        server
    }

/** Forgets everything kept in memory, as a new process would. */
fun resetMemory() {
    LocalDataCleaner.clearAll(clearDisk = false)
    SyncCoordinator.resetState()
}

/** Waits for the syncs that screens have started: each scope syncs one at a time, so a later run of every scope ends after them, and no late reply replaces what a test adds next. */
fun awaitSyncs() = runBlocking { SyncCoordinator.SyncScope.values().forEach { SyncCoordinator.refresh(it) } }

/** Runs the main looper until [done] holds, for work that a click hands to another thread (at most 15 s). */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Shadows.shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/**
 * Starts the app as on a later launch: privacy agreed and onboarding done (by prefs), SplashActivity
 * started and its countdown skipped; returns the MainActivity it starts, set up and resumed.
 */
fun startApp(): MainActivity {
    PrivacyPrefs.markAgreed()
    OnboardingPrefs.markCompleted()
    val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    Shadows.shadowOf(Looper.getMainLooper()).idle()
    splash.findViewById<View>(R.id.tv_skip).performClick()
    val intent = checkNotNull(Shadows.shadowOf(splash).nextStartedActivity) { "the splash started nothing" }
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
}
