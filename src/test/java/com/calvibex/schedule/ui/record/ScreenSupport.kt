package com.calvibex.schedule.ui.record

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.calvibex.schedule.R
import com.calvibex.schedule.data.model.BabyProfile
import com.calvibex.schedule.data.model.BabyRecord
import com.calvibex.schedule.data.repository.BabyRepository
import com.calvibex.schedule.data.repository.RecordRepository
import com.calvibex.schedule.ui.home.HomeFragment
import com.calvibex.schedule.ui.rest.RestFragment
import com.calvibex.schedule.waitUntil
import java.io.File
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

const val DAY_MS = 24L * 60 * 60 * 1000

/** Starts the app and opens the tab [tabId]; returns that tab's fragment once its view is up. */
fun openTab(tabId: Int): Fragment {
    // TODO startApp(): until issue 7 lands, the tab's fragment in a bare host.
    val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    val tab = if (tabId == R.id.tab_home) HomeFragment() else RestFragment()
    host.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
    waitUntil { tab.view != null }
    return tab
}

fun Fragment.text(id: Int): String = requireView().findViewById<TextView>(id).text.toString()

fun Fragment.click(id: Int) = requireView().findViewById<View>(id).performClick()

fun Fragment.shown(id: Int): Boolean = requireView().findViewById<View>(id).visibility == View.VISIBLE

/** The record editor that [from] has just started. */
fun editorStartedBy(from: Activity): RecordEditActivity =
    Robolectric.buildActivity(RecordEditActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()

/** Adds a baby on the server (the first one becomes current). */
fun addBaby(nickname: String, birthTimeMs: Long, avatarPath: String = ""): BabyProfile = runBlocking {
    BabyRepository.add(BabyProfile(nickname = nickname, birthTimeMs = birthTimeMs, avatarPath = avatarPath)).getOrThrow()
}

/** A small PNG file, as a picked document. */
fun imageFile(): Uri {
    val file = File.createTempFile("pick", ".png")
    file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    return Uri.fromFile(file)
}

fun addRecord(record: BabyRecord): BabyRecord = runBlocking { RecordRepository.add(record).getOrThrow() }
