package com.calvibex.schedule.ui.home

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.ViewGroup
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.calvibex.schedule.R
import com.calvibex.schedule.data.model.BabyRecord
import com.calvibex.schedule.data.remote.ImageUploader
import com.calvibex.schedule.data.model.RecordType
import com.calvibex.schedule.data.repository.BabyRepository
import com.calvibex.schedule.data.repository.SettingsRepository
import com.calvibex.schedule.loginOnStub
import com.calvibex.schedule.resetMemory
import com.calvibex.schedule.ui.login.LoginActivity
import com.calvibex.schedule.ui.record.DAY_MS
import com.calvibex.schedule.ui.record.RecordEditActivity
import com.calvibex.schedule.ui.record.addBaby
import com.calvibex.schedule.ui.record.addRecord
import com.calvibex.schedule.ui.record.click
import com.calvibex.schedule.ui.record.imageFile
import com.calvibex.schedule.ui.record.openTab
import com.calvibex.schedule.ui.record.shown
import com.calvibex.schedule.ui.record.text
import com.calvibex.schedule.ui.widget.QuickRecordGridView
import com.calvibex.schedule.ui.widget.RecordTypePickerSheet
import com.calvibex.schedule.ui.widget.SceneDateBarView
import com.calvibex.schedule.util.DateUtils
import com.calvibex.schedule.util.UserPrefs
import com.calvibex.schedule.waitUntil
import com.calvibex.stubserver.BackendStubServer
import com.github.mikephil.charting.charts.LineChart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import kotlinx.coroutines.runBlocking
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    private lateinit var server: BackendStubServer
    private val now = System.currentTimeMillis()

    @Before
    fun setUp() {
        resetMemory()
        server = loginOnStub()
    }

    @After
    fun tearDown() = server.stop()

    private fun startedType(home: androidx.fragment.app.Fragment): Pair<String?, String?> =
        shadowOf(home.requireActivity()).nextStartedActivity.let {
            it.getStringExtra(RecordEditActivity.EXTRA_TYPE) to it.getStringExtra(RecordEditActivity.EXTRA_RECORD_ID)
        }

    private fun pickInDialog(index: Int) {
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        list.performItemClick(null, index, 0L)
    }

    @Test
    fun theDayShowsItsFeedsNextFeedCardRecordsAndChart() {
        addBaby("大宝", now - 40 * DAY_MS)
        val feed = addRecord(BabyRecord(type = RecordType.FEED, timestamp = now - 60_000, metrics = mapOf("amount" to 120f)))
        addRecord(BabyRecord(type = RecordType.FEED, timestamp = now - DAY_MS, metrics = mapOf("amount" to 90f)))
        addRecord(BabyRecord(type = RecordType.SLEEP, timestamp = now - 120_000))
        // A dismissal of another day does not hide today's card.
        SettingsRepository.dismissFeedForDay(DateUtils.dayKey(now - DAY_MS))
        resetMemory()

        val home = openTab(R.id.tab_home)
        waitUntil { home.text(R.id.tv_metric_feeds) == "1 次" }
        assertEquals("大宝", home.text(R.id.tv_nickname))
        assertTrue(home.text(R.id.tv_age).startsWith("出生第 40 天 · "))
        assertEquals("120 毫升", home.text(R.id.tv_metric_milk))
        assertEquals("0 小时 1 分钟前", home.text(R.id.tv_metric_since))
        val rv = home.requireView().findViewById<RecyclerView>(R.id.rv_recent)
        assertEquals(1, rv.adapter!!.itemCount)
        val chart = home.requireView().findViewById<LineChart>(R.id.chart_feed_week)
        assertEquals(listOf(0f, 0f, 0f, 0f, 0f, 90f, 120f), chart.data!!.dataSets[0].values.map { it.y })
        assertFalse(home.shown(R.id.tv_chart_empty))

        // Next feed: three hours after the last one; the interval changes to 4 h.
        val next = { h: Int -> "下次喂奶 ${DateUtils.timeText(feed.timestamp + h * 3_600_000L)}，还有 ${h - 1} 小时" }
        assertTrue(home.shown(R.id.card_next_feed))
        assertEquals(next(3), home.text(R.id.tv_next_feed))
        assertFalse(home.shown(R.id.btn_next_feed_go))
        home.click(R.id.btn_change_interval)
        pickInDialog(3)
        assertEquals(next(4), home.text(R.id.tv_next_feed))
        home.click(R.id.btn_dismiss_feed)
        assertFalse(home.shown(R.id.card_next_feed))

        // The previous day, the next, and a picked day without records.
        val bar = home.requireView().findViewById<SceneDateBarView>(R.id.date_bar)
        bar.getChildAt(0).performClick()
        assertEquals("90 毫升", home.text(R.id.tv_metric_milk))
        assertEquals(home.getString(R.string.care_metric_since_empty), home.text(R.id.tv_metric_since))
        assertFalse(home.shown(R.id.card_next_feed))
        bar.getChildAt(2).performClick()
        assertEquals("120 毫升", home.text(R.id.tv_metric_milk))
        assertFalse(home.shown(R.id.card_next_feed))
        bar.getChildAt(1).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        val cal = java.util.Calendar.getInstance().apply { timeInMillis = now - 3 * DAY_MS }
        picker.updateDate(cal.get(java.util.Calendar.YEAR), cal.get(java.util.Calendar.MONTH), cal.get(java.util.Calendar.DAY_OF_MONTH))
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("0 次", home.text(R.id.tv_metric_feeds))
        assertEquals(home.getString(R.string.home_empty_record), home.text(R.id.tv_recent_empty))
        assertEquals(0, rv.adapter!!.itemCount)

        // A tap on a day's record edits it.
        bar.getChildAt(2).performClick()
        bar.getChildAt(2).performClick()
        bar.getChildAt(2).performClick()
        waitUntil { rv.childCount == 1 }
        assertEquals("奶量 120ml", rv.getChildAt(0).findViewById<TextView>(R.id.tv_record_summary).text)
        rv.getChildAt(0).performClick()
        assertEquals("FEED" to feed.id, startedType(home))
    }

    @Test
    fun quickButtonsAndTheTypePickerOpenTheEditorAndTheBabySwitches() {
        addBaby("大宝", now - 40 * DAY_MS)
        val avatarUrl = runBlocking { ImageUploader.upload(RuntimeEnvironment.getApplication().contentResolver, imageFile(), null).getOrThrow() }
        addBaby("二宝", now - 10 * DAY_MS, avatarUrl)
        SettingsRepository.saveQuickOrder(RecordType.QUICK_ORDER.reversed())
        val home = openTab(R.id.tab_home)

        val buttons = listOf(R.id.btn_action_feed, R.id.btn_action_care, R.id.btn_action_stool, R.id.btn_action_medicine)
        assertEquals(
            listOf("FEED", "DIAPER", "STOOL", "MEDICINE"),
            buttons.map { home.click(it); startedType(home).first }
        )

        home.click(R.id.header_quick)
        waitUntil { home.childFragmentManager.findFragmentByTag(RecordTypePickerSheet.TAG)?.view != null }
        val sheet = home.childFragmentManager.findFragmentByTag(RecordTypePickerSheet.TAG)!!
        val firstRow = sheet.requireView().findViewById<QuickRecordGridView>(R.id.quick_grid).getChildAt(0) as ViewGroup
        val cells = (0 until 4).map { firstRow.getChildAt(it) }
        assertEquals(listOf("日记", "用药", "便便", "生长"), cells.map { it.findViewById<TextView>(R.id.tv_label).text.toString() })
        cells[3].performClick()
        assertEquals("GROWTH" to null, startedType(home))
        waitUntil { home.childFragmentManager.findFragmentByTag(RecordTypePickerSheet.TAG) == null }

        val avatar = home.requireView().findViewById<ImageView>(R.id.iv_avatar)
        assertEquals(R.drawable.ic_baby_avatar_placeholder, shadowOf(avatar.drawable).createdFromResId)
        home.click(R.id.btn_switch_baby)
        pickInDialog(1)
        waitUntil { home.text(R.id.tv_nickname) == "二宝" }
        waitUntil { avatar.drawable is BitmapDrawable }
        assertEquals("二宝", BabyRepository.current()?.nickname)
        assertTrue(home.text(R.id.tv_age).startsWith("出生第 10 天"))
    }

    @Test
    fun aGuestSeesGuestTextsAndLogsInBeforeRecording() {
        UserPrefs.clear()
        val home = openTab(R.id.tab_home)
        assertEquals(home.getString(R.string.home_guest_baby_profile), home.text(R.id.tv_nickname))
        assertEquals(home.getString(R.string.home_guest_empty_record), home.text(R.id.tv_recent_empty))
        assertTrue(home.shown(R.id.tv_chart_empty))
        // No feed yet: the card says it is time and offers to record now.
        assertEquals(home.getString(R.string.care_next_overdue), home.text(R.id.tv_next_feed))
        assertTrue(home.shown(R.id.btn_next_feed_go))

        home.click(R.id.btn_switch_baby)
        val noBaby = ShadowDialog.getLatestDialog()
        assertEquals(home.getString(R.string.home_baby_profile_empty), noBaby.findViewById<TextView>(android.R.id.message).text.toString())
        noBaby.dismiss()

        home.click(R.id.btn_next_feed_go)
        val toLogin = shadowOf(home.requireActivity()).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, toLogin.intent.component?.className)
        loginOnStub(server = server)
        shadowOf(home.requireActivity()).receiveResult(toLogin.intent, android.app.Activity.RESULT_OK, null)
        assertEquals("FEED" to null, startedType(home))
    }
}
