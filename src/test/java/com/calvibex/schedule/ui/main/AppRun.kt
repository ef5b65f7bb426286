package com.calvibex.schedule.ui.main

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import com.calvibex.schedule.R
import com.calvibex.schedule.data.model.BabyProfile
import com.calvibex.schedule.data.model.BabyRecord
import com.calvibex.schedule.data.model.RecordType
import com.calvibex.schedule.data.repository.AlbumRepository
import com.calvibex.schedule.data.repository.BabyRepository
import com.calvibex.schedule.data.repository.RecordRepository
import com.calvibex.schedule.net.http.NetworkManager
import com.calvibex.schedule.ui.login.LoginActivity
import com.calvibex.schedule.ui.onboarding.OnboardingActivity
import com.calvibex.schedule.ui.record.RecordEditActivity
import com.calvibex.schedule.ui.record.RecordSearchActivity
import com.calvibex.schedule.ui.widget.FieldInputView
import com.calvibex.schedule.waitUntil
import com.calvibex.stubserver.BackendStubServer
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The app's start in its host, Robolectric: `mvn -B test -Papp` (not part of the plain `mvn -B test`).
 * It starts the backend stand-in on this machine, points NetworkManager at it, starts the manifest's
 * launcher activity and goes on as a user does: privacy, onboarding, the countdown, the five tabs as a
 * guest, login by SMS code, a baby with records and photos, the five tabs again and a few screens
 * they open. Each screen reached is written as a PNG to target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class AppRun {

    private val dir = File("target/screens").apply { deleteRecursively(); mkdirs() }
    private var count = 0
    private val tabs = listOf(
        R.id.tab_home to "home", R.id.tab_record to "rest", R.id.tab_growth to "growth",
        R.id.tab_album to "album", R.id.tab_mine to "mine",
    )

    /** Runs the main looper for [ms] of its clock, in real time too, so network calls and images land. */
    private fun settle(ms: Long = 300) = repeat((ms / 50).toInt().coerceAtLeast(1)) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(50)
    }

    private fun shot(name: String, view: View) {
        settle()
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File(dir, "%02d_%s.png".format(++count, name))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("AppRun: wrote $file")
    }

    private fun shot(name: String, activity: Activity) = shot(name, activity.window.decorView)

    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> open(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    private fun visitTabs(main: MainActivity, suffix: String) = tabs.forEach { (id, name) ->
        main.findViewById<View>(id).performClick()
        settle(1_000)
        shot("${name}_$suffix", main)
    }

    private fun image(name: String, color: Int) = File(RuntimeEnvironment.getApplication().cacheDir, name).apply {
        val bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun run() {
        val server = BackendStubServer().start()
        NetworkManager.baseUrl = server.baseUrl
        val app = RuntimeEnvironment.getApplication()

        // Launch: the manifest's launcher activity, privacy, onboarding and the countdown.
        val splash = open<Activity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val privacy = ShadowDialog.getLatestDialog()
        shot("privacy", privacy.window!!.decorView)
        privacy.findViewById<CheckBox>(R.id.cb_agree).isChecked = true
        privacy.findViewById<View>(R.id.btn_agree).performClick()
        val toOnboarding = shadowOf(splash).nextStartedActivity
        val onboarding = open<OnboardingActivity>(toOnboarding)
        repeat(3) { page ->
            shot("onboarding_${page + 1}", onboarding)
            onboarding.findViewById<View>(R.id.tv_onboard_next).performClick()
        }
        shadowOf(splash).receiveResult(toOnboarding, shadowOf(onboarding).resultCode, null)
        shadowOf(Looper.getMainLooper()).idle()
        shot("splash", splash)
        settle(3_000)
        val main = open<MainActivity>(shadowOf(splash).nextStartedActivity)
        visitTabs(main, "guest")

        // Login through the Mine tab's user card.
        main.findViewById<View>(R.id.ll_user_info).performClick()
        val toLogin = shadowOf(main).nextStartedActivity
        val login = open<LoginActivity>(toLogin)
        val phone = "13800000001"
        login.findViewById<FieldInputView>(R.id.field_phone).editText.setText(phone)
        login.findViewById<View>(R.id.btn_send_code).performClick()
        waitUntil { server.smsCodeFor(phone) != null }
        login.findViewById<FieldInputView>(R.id.field_code).editText.setText(server.smsCodeFor(phone))
        login.findViewById<CheckBox>(R.id.cb_agree).isChecked = true
        shot("login", login)
        login.findViewById<View>(R.id.btn_login).performClick()
        waitUntil { login.isFinishing }
        shadowOf(main).receiveResult(toLogin, shadowOf(login).resultCode, null)

        // A baby with a few records and photos, as the screens would add them.
        runBlocking {
            val now = System.currentTimeMillis()
            val hour = 3_600_000L
            BabyRepository.add(BabyProfile(nickname = "小米", birthTimeMs = now - 200L * 24 * hour)).getOrThrow()
            listOf(0xF0B4A0, 0xA0C8F0, 0xBEE6AA, 0xFADC8C).forEachIndexed { i, rgb ->
                AlbumRepository.putPhoto(app.contentResolver, Uri.fromFile(image("photo$i.png", rgb or (0xFF shl 24))), now - i * hour).getOrThrow()
            }
            RecordRepository.add(BabyRecord(type = RecordType.FEED, title = "母乳", timestamp = now - 2 * hour, metrics = mapOf("amount" to 120f))).getOrThrow()
            RecordRepository.add(BabyRecord(type = RecordType.SLEEP, title = "午睡", timestamp = now - 5 * hour, metrics = mapOf("startTime" to 13f, "endTime" to 14.5f))).getOrThrow()
            RecordRepository.add(BabyRecord(type = RecordType.GROWTH, timestamp = now - 24 * hour, metrics = mapOf("height" to 65f, "weight" to 7.2f))).getOrThrow()
            RecordRepository.add(BabyRecord(title = "第一次翻身", content = "今天自己翻过身来，笑得很开心。", timestamp = now - hour, favorite = true)).getOrThrow()
        }
        visitTabs(main, "user")
        main.findViewById<View>(R.id.tab_album).performClick()
        settle()
        main.findViewById<View>(R.id.btn_view_toggle).performClick()
        settle(1_000)
        shot("album_grid", main)

        // Screens the tabs open: the diary editor and the record search.
        main.findViewById<View>(R.id.btn_write_diary).performClick()
        val editor = open<RecordEditActivity>(shadowOf(main).nextStartedActivity)
        shot("diary_editor", editor)
        settle(1_000)
        shot("record_search", Robolectric.buildActivity(RecordSearchActivity::class.java).setup().get())
        server.stop()
    }
}
