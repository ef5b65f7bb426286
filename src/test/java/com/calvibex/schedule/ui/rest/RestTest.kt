package com.calvibex.schedule.ui.rest

import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.calvibex.schedule.R
import com.calvibex.schedule.at
import com.calvibex.schedule.data.model.BabyRecord
import com.calvibex.schedule.data.model.RecordType
import com.calvibex.schedule.loginOnStub
import com.calvibex.schedule.resetMemory
import com.calvibex.schedule.ui.record.DAY_MS
import com.calvibex.schedule.ui.record.RecordEditActivity
import com.calvibex.schedule.ui.record.addBaby
import com.calvibex.schedule.ui.record.addRecord
import com.calvibex.schedule.ui.record.click
import com.calvibex.schedule.ui.record.openTab
import com.calvibex.schedule.ui.record.shown
import com.calvibex.schedule.ui.record.text
import com.calvibex.schedule.ui.widget.SceneDateBarView
import com.calvibex.schedule.util.UserPrefs
import com.calvibex.schedule.waitUntil
import com.calvibex.stubserver.BackendStubServer
import com.github.mikephil.charting.charts.BarChart
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RestTest {

    private lateinit var server: BackendStubServer
    private val now = System.currentTimeMillis()

    @Before
    fun setUp() {
        resetMemory()
        server = loginOnStub()
    }

    @After
    fun tearDown() = server.stop()

    private fun sleep(timestamp: Long, start: Float, end: Float?, night: Boolean) = BabyRecord(
        type = RecordType.SLEEP, timestamp = timestamp,
        metrics = listOfNotNull("startTime" to start, end?.let { "endTime" to it }, "typeIndex" to if (night) 1f else 0f).toMap()
    )

    private fun temp(timestamp: Long, value: Float, part: Int) =
        BabyRecord(type = RecordType.TEMP, timestamp = timestamp, metrics = mapOf("value" to value, "partIndex" to part.toFloat()))

    @Test
    fun theDaySleepTemperatureWindowRecordsAndChart() {
        addBaby("大宝", now - 60 * DAY_MS)
        val y = Calendar.getInstance().apply { timeInMillis = now - DAY_MS }
        val noon = at(y.get(Calendar.YEAR), y.get(Calendar.MONTH) + 1, y.get(Calendar.DAY_OF_MONTH), 12)
        listOf(sleep(noon, 13f, 14.5f, false), sleep(noon, 20f, 22f, true), sleep(noon, 23f, 6f, true)).forEach { addRecord(it) }
        val started = Calendar.getInstance().apply { timeInMillis = now - 60_000 }
        addRecord(sleep(now - 60_000, started.get(Calendar.HOUR_OF_DAY) + started.get(Calendar.MINUTE) / 60f, null, true))
        addRecord(temp(now - 8 * DAY_MS, 36.5f, 0))
        resetMemory()

        val rest = openTab(R.id.tab_record)
        waitUntil { rest.text(R.id.tv_awake) == rest.getString(R.string.rest_still_sleeping) }
        // Today: a sleep without its end has no arc; the only temperature is over a week old.
        assertEquals(rest.getString(R.string.rest_arc_need_times), rest.text(R.id.tv_arc_summary))
        assertFalse(rest.shown(R.id.sleep_arc))
        assertEquals("36.5 ℃", rest.text(R.id.tv_temp_value))
        assertEquals("测量部位：额头", rest.text(R.id.tv_temp_part))
        assertTrue(rest.shown(R.id.tv_temp_stale))
        assertEquals("这个月龄白天约睡 6–8 小时，夜间约睡 8–10 小时", rest.text(R.id.tv_sleep_window))
        val chart = rest.requireView().findViewById<BarChart>(R.id.chart_sleep_week)
        assertEquals(listOf(4.5f, 6f), chart.data!!.dataSets[0].values.map { it.y }.takeLast(2))

        // Newer temperatures: 37.3 warns, 38 alarms.
        val tempView = rest.requireView().findViewById<TextView>(R.id.tv_temp_value)
        val colors = listOf(37.2f to R.color.text_primary, 37.3f to R.color.warning, 38f to R.color.error).mapIndexed { i, (value, color) ->
            addRecord(temp(now - 30_000 + i * 1_000L, value, 2))
            waitUntil { rest.text(R.id.tv_temp_value) == "$value ℃" }
            tempView.currentTextColor == ContextCompat.getColor(rest.requireContext(), color)
        }
        assertEquals(listOf(true, true, true), colors)
        assertEquals("测量部位：腋下", rest.text(R.id.tv_temp_part))
        assertFalse(rest.shown(R.id.tv_temp_stale))
        val rv = rest.requireView().findViewById<RecyclerView>(R.id.rv_rest)
        assertEquals(4, rv.adapter!!.itemCount)

        // Yesterday: its arc and captions, hours slept and night wakes.
        rest.requireView().findViewById<SceneDateBarView>(R.id.date_bar).getChildAt(0).performClick()
        assertEquals("入睡时段：13:00–14:30、20:00–22:00、23:00–06:00", rest.text(R.id.tv_arc_summary))
        assertTrue(rest.shown(R.id.sleep_arc))
        assertEquals("4.5 小时", rest.text(R.id.tv_slept))
        assertEquals("1 次", rest.text(R.id.tv_wakes))
        assertEquals(rest.getString(R.string.care_metric_since_empty), rest.text(R.id.tv_awake))
        assertEquals(3, rv.adapter!!.itemCount)
        waitUntil { rv.childCount == 3 }
        rv.getChildAt(0).performClick()
        val edit = shadowOf(rest.requireActivity()).nextStartedActivity
        assertEquals("SLEEP", edit.getStringExtra(RecordEditActivity.EXTRA_TYPE))
        assertTrue(edit.getStringExtra(RecordEditActivity.EXTRA_RECORD_ID)!!.isNotEmpty())

        val logged = listOf(R.id.btn_log_sleep, R.id.btn_log_temp).map {
            rest.click(it)
            shadowOf(rest.requireActivity()).nextStartedActivity.getStringExtra(RecordEditActivity.EXTRA_TYPE)
        }
        assertEquals(listOf("SLEEP", "TEMP"), logged)
    }

    @Test
    fun awakeSinceTheLastSleepAndAGuestsTexts() {
        addBaby("大宝", now - 60 * DAY_MS)
        val from = Calendar.getInstance().apply { timeInMillis = now - 120_000 }
        val to = Calendar.getInstance().apply { timeInMillis = now - 60_000 }
        fun hour(c: Calendar) = c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) / 60f
        addRecord(sleep(from.timeInMillis, hour(from), hour(to), false))
        val rest = openTab(R.id.tab_record)
        waitUntil { rest.text(R.id.tv_awake) == "0 小时 1 分钟前" }

        UserPrefs.clear()
        resetMemory()
        val guest = openTab(R.id.tab_record)
        waitUntil { guest.text(R.id.tv_list_empty) == guest.getString(R.string.rest_guest_empty) }
        assertEquals(guest.getString(R.string.rest_arc_empty), guest.text(R.id.tv_arc_summary))
        assertEquals(guest.getString(R.string.rest_temp_empty), guest.text(R.id.tv_temp_value))
        assertFalse(guest.shown(R.id.tv_temp_part))
    }
}
