package com.calvibex.schedule.ui.record

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.calvibex.schedule.data.model.BabyProfile
import com.calvibex.schedule.data.model.BabyRecord
import com.calvibex.schedule.data.repository.BabyRepository
import com.calvibex.schedule.data.repository.RecordRepository
import com.calvibex.schedule.loginOnStub
import com.calvibex.schedule.resetMemory
import com.calvibex.schedule.startApp
import com.calvibex.stubserver.BackendStubServer
import java.io.File
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

const val DAY_MS = 24L * 60 * 60 * 1000

/** Logged in on a fresh backend stand-in, memory reset. */
abstract class ScreenTest {
    lateinit var server: BackendStubServer
    val now = System.currentTimeMillis()

    @Before
    fun logIn() {
        resetMemory()
        server = loginOnStub()
    }

    @After
    fun stopServer() = server.stop()
}

/** Starts the app and opens the tab [tabId]; returns its fragment. */
fun openTab(tabId: Int): Fragment {
    val main = startApp()
    main.findViewById<View>(tabId).performClick()
    idle()
    return main.supportFragmentManager.fragments.single { it.isVisible }
}

fun Fragment.text(id: Int): String = requireView().findViewById<TextView>(id).text.toString()

fun Fragment.click(id: Int) = requireView().findViewById<View>(id).performClick()

fun Fragment.shown(id: Int): Boolean = requireView().findViewById<View>(id).visibility == View.VISIBLE

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Type and record id of the editor that [from] has just started. */
fun started(from: Activity): Pair<String?, String?> = shadowOf(from).nextStartedActivity.let {
    it.getStringExtra(RecordEditActivity.EXTRA_TYPE) to it.getStringExtra(RecordEditActivity.EXTRA_RECORD_ID)
}

/** The record editor that [from] has just started. */
fun editorStartedBy(from: Activity): RecordEditActivity =
    Robolectric.buildActivity(RecordEditActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()

/** Answers the open date picker with the day of [ms]. */
fun pickDate(ms: Long) {
    val day = Calendar.getInstance().apply { timeInMillis = ms }
    (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
        updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }
    idle()
}

/** Adds a baby on the server (the first one becomes current). */
fun addBaby(nickname: String, birthTimeMs: Long, avatarPath: String = ""): BabyProfile = runBlocking {
    BabyRepository.add(BabyProfile(nickname = nickname, birthTimeMs = birthTimeMs, avatarPath = avatarPath)).getOrThrow()
}

fun addRecord(record: BabyRecord): BabyRecord = runBlocking { RecordRepository.add(record).getOrThrow() }

/** A small PNG file, as a picked document. */
fun imageFile(): Uri {
    val file = File.createTempFile("pick", ".png")
    file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    return Uri.fromFile(file)
}
