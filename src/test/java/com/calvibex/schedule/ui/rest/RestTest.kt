/*
 * Drives the rest screen under the record tab, seeding sleeps and temperatures through the
 * repositories and clearing memory so the screen loads them itself. sleep() and temp() build
 * records whose metrics hold hours of the day, a day or night index and a body part index. The
 * first test checks today's and yesterday's arc, captions, totals, temperature card colours and
 * staleness, the weekly bar chart, and the editors the list and log buttons start; the second
 * checks the awake timer and a logged-out guest's empty texts.
 */
package com.calvibex.schedule.ui.rest

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.calvibex.schedule.R
import com.calvibex.schedule.data.model.BabyRecord
import com.calvibex.schedule.data.model.RecordType
import com.calvibex.schedule.awaitSyncs
import com.calvibex.schedule.resetMemory
import com.calvibex.schedule.ui.record.*
import com.calvibex.schedule.util.UserPrefs
import com.calvibex.schedule.waitUntil
import com.github.mikephil.charting.charts.BarChart
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class RestTest : ScreenTest() {

    /**
     * start and end are hours of the day as floats; a null end leaves out endTime, a sleep still
     * going. typeIndex is 1 for night, 0 for day.
     */
    private fun sleep(timestamp: Long, start: Float, end: Float?, night: Boolean = true) = BabyRecord(
        type = RecordType.SLEEP, timestamp = timestamp,
        metrics = listOfNotNull("startTime" to start, end?.let { "endTime" to it }, "typeIndex" to if (night) 1f else 0f).toMap()
    )

    private fun temp(timestamp: Long, value: Float, part: Int) =
        BabyRecord(type = RecordType.TEMP, timestamp = timestamp, metrics = mapOf("value" to value, "partIndex" to part.toFloat()))

    /** The hour of the day of [ms], as the sleep form writes it. */
    private fun hourOf(ms: Long) = Calendar.getInstance().apply { timeInMillis = ms }
        .let { it.get(Calendar.HOUR_OF_DAY) + it.get(Calendar.MINUTE) / 60f + it.get(Calendar.SECOND) / 3600f }

    /**
     * NATIVE graphics make the arc draw real pixels into the bitmap read further down.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theDaySleepTemperatureWindowRecordsAndChart() {
        addBaby("大宝", now - 60 * DAY_MS)
        // Yesterday at 12 o'clock; minutes and seconds are kept from now.
        val noon = Calendar.getInstance().apply { timeInMillis = now - DAY_MS; set(Calendar.HOUR_OF_DAY, 12) }.timeInMillis
        // Yesterday's sleeps: 13–14.5 by day (1.5 h), 20–22 at night (2 h), and 23–6, which runs
        // past midnight.
        listOf(sleep(noon, 13f, 14.5f, false), sleep(noon, 20f, 22f), sleep(noon, 23f, 6f)).forEach { addRecord(it) }
        // Started a minute ago with no end, so today shows still sleeping and has no arc.
        addRecord(sleep(now - 60_000, hourOf(now - 60_000), null))
        // Eight days old with part 0, so the card shows it as stale.
        addRecord(temp(now - 8 * DAY_MS, 36.5f, 0))
        resetMemory()

        val rest = openTab(R.id.tab_record)
        waitUntil { rest.text(R.id.tv_awake) == rest.getString(R.string.rest_still_sleeping) }
        // Today: a sleep without its end has no arc; the only temperature is over a week old.
        assertEquals(rest.getString(R.string.rest_arc_need_times), rest.text(R.id.tv_arc_summary))
        assertFalse(rest.shown(R.id.sleep_arc))
        assertEquals(listOf("36.5 ℃", "测量部位：额头"), listOf(rest.text(R.id.tv_temp_value), rest.text(R.id.tv_temp_part)))
        assertTrue(rest.shown(R.id.tv_temp_stale))
        assertEquals("这个月龄白天约睡 6–8 小时，夜间约睡 8–10 小时", rest.text(R.id.tv_sleep_window))
        val chart = rest.requireView().findViewById<BarChart>(R.id.chart_sleep_week)
        // A sleep past midnight is split at midnight: yesterday gets 1.5 + 2 + 1 = 4.5 hours,
        // today gets 0–6, 6 hours; the open sleep adds nothing.
        assertEquals(listOf(4.5f, 6f), chart.data!!.dataSets[0].values.map { it.y }.takeLast(2))

        // Newer temperatures: 37.3 warns, 38 alarms.
        awaitSyncs()
        val tempView = rest.requireView().findViewById<TextView>(R.id.tv_temp_value)
        // Each temperature is one second newer than the last, so each becomes the one shown; the
        // colours move from primary to warning at 37.3 and to error at 38.
        listOf(37.2f to R.color.text_primary, 37.3f to R.color.warning, 38f to R.color.error).forEachIndexed { i, (value, color) ->
            addRecord(temp(now - 30_000 + i * 1_000L, value, 2))
            waitUntil { rest.text(R.id.tv_temp_value) == "$value ℃" }
            assertEquals(ContextCompat.getColor(rest.requireContext(), color), tempView.currentTextColor)
        }
        assertEquals("测量部位：腋下", rest.text(R.id.tv_temp_part))
        assertFalse(rest.shown(R.id.tv_temp_stale))

        // Yesterday: its arc and captions, hours slept and night wakes, its records.
        rest.requireView().findViewById<ViewGroup>(R.id.date_bar).getChildAt(0).performClick()
        // Captions show the whole 23:00–06:00 sleep, while the totals count only its part before
        // midnight.
        assertEquals("入睡时段：13:00–14:30、20:00–22:00、23:00–06:00", rest.text(R.id.tv_arc_summary))
        assertEquals(listOf("4.5 小时", "1 次", "暂无记录"), listOf(R.id.tv_slept, R.id.tv_wakes, R.id.tv_awake).map { rest.text(it) })
        // One pixel column in the middle of each hour, painted where the baby slept.
        assertTrue(rest.shown(R.id.sleep_arc))
        val arc = rest.requireView().findViewById<View>(R.id.sleep_arc)
        // The view is laid out at 240 by 10 before drawing, ten pixels per hour.
        val bitmap = Bitmap.createBitmap(240, 10, Bitmap.Config.ARGB_8888).also { arc.layout(0, 0, 240, 10); arc.draw(Canvas(it)) }
        val sleepColor = ContextCompat.getColor(rest.requireContext(), R.color.record_sleep)
        // x = hour × 10 + 5 samples the middle of each hour: 14 is unpainted as the sleep ends at
        // 14:30, 22 as it ends at 22:00, and 23 runs to midnight.
        assertEquals(listOf(13, 20, 21, 23), (0 until 24).filter { bitmap.getPixel(it * 10 + 5, 5) == sleepColor })
        val rv = rest.requireView().findViewById<RecyclerView>(R.id.rv_rest)
        waitUntil { rv.childCount == 3 }
        rv.getChildAt(0).performClick()
        // started() returns the editor's type and record id; a row starts the editor on its own
        // record's type.
        assertEquals("SLEEP", started(rest.requireActivity()).first)

        val logged = listOf(R.id.btn_log_sleep, R.id.btn_log_temp).map { rest.click(it); started(rest.requireActivity()) }
        // The log buttons start an editor for a new record, with no record id.
        assertEquals(listOf("SLEEP" to null, "TEMP" to null), logged)
    }

    @Test
    fun awakeSinceTheLastSleepAndAGuestsTexts() {
        addBaby("大宝", now - 60 * DAY_MS)
        // A day sleep from two minutes ago to one minute ago; hourOf keeps seconds, so awake reads
        // as 0 hours 1 minute.
        addRecord(sleep(now - 120_000, hourOf(now - 120_000), hourOf(now - 60_000), false))
        val rest = openTab(R.id.tab_record)
        waitUntil { rest.text(R.id.tv_awake) == "0 小时 1 分钟前" }

        // With saved prefs cleared the app is logged out, and the tab shows its guest texts.
        UserPrefs.clear()
        resetMemory()
        val guest = openTab(R.id.tab_record)
        waitUntil { guest.text(R.id.tv_list_empty) == guest.getString(R.string.rest_guest_empty) }
        assertEquals(guest.getString(R.string.rest_arc_empty), guest.text(R.id.tv_arc_summary))
        assertEquals(guest.getString(R.string.rest_temp_empty), guest.text(R.id.tv_temp_value))
    }
}
