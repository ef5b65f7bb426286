/*
 * Tests the home tab through ScreenTest helpers. It covers a chosen day's feed metrics, the
 * next-feed card, the week chart and recent records, the quick buttons and type picker that open
 * the editor (also after recreation), switching babies, and a guest logging in before recording.
 * Babies and records are seeded relative to now. Each editor launch is compared with a pair from
 * started, made of a type name and a record id. The date bar's children act as previous day (0),
 * picked day (1) and next day (2).
 */
package com.calvibex.schedule.ui.home

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.calvibex.schedule.R
import com.calvibex.schedule.data.model.BabyRecord
import com.calvibex.schedule.data.model.RecordType
import com.calvibex.schedule.data.repository.BabyRepository
import com.calvibex.schedule.data.repository.SettingsRepository
import com.calvibex.schedule.loginOnStub
import com.calvibex.schedule.resetMemory
import com.calvibex.schedule.ui.login.LoginActivity
import com.calvibex.schedule.ui.main.MainActivity
import com.calvibex.schedule.ui.record.*
import com.calvibex.schedule.ui.widget.QuickRecordGridView
import com.calvibex.schedule.ui.widget.RecordTypePickerSheet
import com.calvibex.schedule.util.DateUtils
import com.calvibex.schedule.util.UserPrefs
import com.calvibex.schedule.waitUntil
import com.github.mikephil.charting.charts.LineChart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeTest : ScreenTest() {

    /**
     * Clicks an item, by position, in the latest AlertDialog's list. Used for the interval choice
     * and the baby choice.
     */
    private fun pickInDialog(index: Int) = (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, index, 0L)

    @Test
    fun theDayShowsItsFeedsNextFeedCardRecordsAndChart() {
        addBaby("大宝", now - 40 * DAY_MS)
        // A feed one minute ago, kept to compare its timestamp and id later.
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
        assertEquals(listOf("120 毫升", "0 小时 1 分钟前"), listOf(home.text(R.id.tv_metric_milk), home.text(R.id.tv_metric_since)))
        val chart = home.requireView().findViewById<LineChart>(R.id.chart_feed_week)
        // Seven points ending today: yesterday's 90 and today's 120, with zero elsewhere. The
        // sleep record adds nothing.
        assertEquals(listOf(0f, 0f, 0f, 0f, 0f, 90f, 120f), chart.data!!.dataSets[0].values.map { it.y })

        // Next feed: three hours after the last one, then four.
        val next = { h: Int -> "下次喂奶 ${DateUtils.timeText(feed.timestamp + h * 3_600_000L)}，还有 ${h - 1} 小时" }
        // The card shows the last feed plus h hours and h - 1 hours left. With the feed one minute
        // back, three hours later leaves 2 h 59 min, shown as 2.
        assertEquals(next(3), home.text(R.id.tv_next_feed))
        assertFalse(home.shown(R.id.btn_next_feed_go))
        home.click(R.id.btn_change_interval)
        // Item 3 of the interval list sets four hours, as the next check shows.
        pickInDialog(3)
        assertEquals(next(4), home.text(R.id.tv_next_feed))
        home.click(R.id.btn_dismiss_feed)
        assertFalse(home.shown(R.id.card_next_feed))

        // The previous day, the next, and a picked day without records.
        val bar = home.requireView().findViewById<ViewGroup>(R.id.date_bar)
        // On the previous day, the milk total is 90 and the time-since line falls back to the
        // no-record text.
        bar.getChildAt(0).performClick()
        assertEquals(listOf("90 毫升", "暂无记录"), listOf(home.text(R.id.tv_metric_milk), home.text(R.id.tv_metric_since)))
        bar.getChildAt(2).performClick()
        assertEquals("120 毫升", home.text(R.id.tv_metric_milk))
        // Back on today, the dismissed card stays hidden.
        assertFalse(home.shown(R.id.card_next_feed))
        bar.getChildAt(1).performClick()
        // Picks the day three days back, which has no records.
        pickDate(now - 3 * DAY_MS)
        assertEquals("0 次", home.text(R.id.tv_metric_feeds))
        assertEquals(home.getString(R.string.home_empty_record), home.text(R.id.tv_recent_empty))

        // Today's care records (no sleep); a tap edits one.
        repeat(3) { bar.getChildAt(2).performClick() }
        val rv = home.requireView().findViewById<RecyclerView>(R.id.rv_recent)
        // Three next-day steps lead from three days back to today. Only the feed is listed there,
        // since sleep is left out and the other feed is yesterday's.
        waitUntil { rv.childCount == 1 }
        assertEquals("奶量 120ml", rv.getChildAt(0).findViewById<TextView>(R.id.tv_record_summary).text)
        rv.getChildAt(0).performClick()
        assertEquals("FEED" to feed.id, started(home.requireActivity()))
    }

    @Test
    fun quickButtonsAndTheTypePickerOpenTheEditorAndTheBabySwitches() {
        addBaby("大宝", now - 40 * DAY_MS)
        addBaby("二宝", now - 10 * DAY_MS, imageFile().toString())
        // The reversed saved order changes the picker's order, while the four header buttons keep
        // their own types.
        SettingsRepository.saveQuickOrder(RecordType.QUICK_ORDER.reversed())
        val home = openTab(R.id.tab_home)
        val buttons = listOf(R.id.btn_action_feed, R.id.btn_action_care, R.id.btn_action_stool, R.id.btn_action_medicine)
        assertEquals(listOf("FEED", "DIAPER", "STOOL", "MEDICINE"), buttons.map { home.click(it); started(home.requireActivity()).first })

        // The type picker, in the saved order.
        home.click(R.id.header_quick)
        val sheet = { home.childFragmentManager.findFragmentByTag(RecordTypePickerSheet.TAG) }
        waitUntil { sheet()?.view != null }
        // The grid's first row, whose four labels follow the reversed saved order.
        val row = sheet()!!.requireView().findViewById<QuickRecordGridView>(R.id.quick_grid).getChildAt(0) as ViewGroup
        assertEquals(listOf("日记", "用药", "便便", "生长"), (0 until 4).map { row.getChildAt(it).findViewById<TextView>(R.id.tv_label).text.toString() })
        row.getChildAt(3).performClick()
        assertEquals("GROWTH" to null, started(home.requireActivity()))
        // The sheet closes itself after a pick.
        waitUntil { sheet() == null }

        // An open picker still opens the editor after the screen is recreated.
        val app = Robolectric.buildActivity(MainActivity::class.java).setup()
        app.get().supportFragmentManager.findFragmentByTag("tag_home")!!.click(R.id.header_quick)
        idle()
        app.recreate()
        val restored = app.get().supportFragmentManager.findFragmentByTag("tag_home")!!.childFragmentManager.findFragmentByTag(RecordTypePickerSheet.TAG)!!
        (restored.requireView().findViewById<QuickRecordGridView>(R.id.quick_grid).getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        assertEquals("DIARY" to null, started(app.get()))

        val avatar = home.requireView().findViewById<ImageView>(R.id.iv_avatar)
        // Before switching, the avatar is the placeholder resource.
        assertEquals(R.drawable.ic_baby_avatar_placeholder, shadowOf(avatar.drawable).createdFromResId)
        home.click(R.id.btn_switch_baby)
        // Picks the second baby, which has an image-file avatar. The switch is complete once both
        // the name and a bitmap avatar appear.
        pickInDialog(1)
        waitUntil { home.text(R.id.tv_nickname) == "二宝" && avatar.drawable is BitmapDrawable }
        assertEquals("二宝", BabyRepository.current()?.nickname)
        assertTrue(home.text(R.id.tv_age).startsWith("出生第 10 天"))
    }

    @Test
    fun aGuestSeesGuestTextsAndLogsInBeforeRecording() {
        // Clears the saved user, so the tab opens as a guest.
        UserPrefs.clear()
        val home = openTab(R.id.tab_home)
        assertEquals(home.getString(R.string.home_guest_baby_profile), home.text(R.id.tv_nickname))
        assertEquals(home.getString(R.string.home_guest_empty_record), home.text(R.id.tv_recent_empty))
        assertTrue(home.shown(R.id.tv_chart_empty))
        // No feed yet: time to feed, with "record now".
        assertEquals(home.getString(R.string.care_next_overdue), home.text(R.id.tv_next_feed))
        home.click(R.id.btn_switch_baby)
        // With no baby, the switch button shows a message dialog instead of a list.
        val noBaby = ShadowDialog.getLatestDialog()
        assertEquals(home.getString(R.string.home_baby_profile_empty), noBaby.findViewById<TextView>(android.R.id.message).text.toString())
        noBaby.dismiss()

        home.click(R.id.btn_next_feed_go)
        // As a guest, recording starts login for a result. After logging in on the stub, a
        // RESULT_OK reply makes home open the FEED editor with no record id.
        val toLogin = shadowOf(home.requireActivity()).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, toLogin.intent.component?.className)
        loginOnStub(server = server)
        shadowOf(home.requireActivity()).receiveResult(toLogin.intent, Activity.RESULT_OK, null)
        assertEquals("FEED" to null, started(home.requireActivity()))
    }
}
