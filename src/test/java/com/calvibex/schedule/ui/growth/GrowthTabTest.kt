/*
 * Tests the growth tab on the full app: the age line, latest measurements, score rate, milestone
 * timeline, vaccine marks, suggestion, chart drawer, the marked month calendar, the pages the tab
 * opens, and the guest state. Data is seeded through the repositories after logging in on the stub
 * server. openTab returns both the main activity and the tab's root view. Dialogs and dates are
 * driven with pressDialog and pickDate. Seeded days come from the current clock, chosen to fall in
 * this month but never on today.
 */
package com.calvibex.schedule.ui.growth

import com.calvibex.schedule.waitUntil
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.calvibex.schedule.R
import com.calvibex.schedule.data.model.BabyProfile
import com.calvibex.schedule.data.model.BabyRecord
import com.calvibex.schedule.data.model.Milestone
import com.calvibex.schedule.data.model.RecordCategory
import com.calvibex.schedule.data.model.RecordType
import com.calvibex.schedule.data.model.SpecialRecord
import com.calvibex.schedule.data.model.SpecialType
import com.calvibex.schedule.data.repository.BabyRepository
import com.calvibex.schedule.data.repository.MilestoneRepository
import com.calvibex.schedule.data.repository.RecordRepository
import com.calvibex.schedule.data.repository.SpecialRepository
import com.calvibex.schedule.data.repository.VaccineRepository
import com.calvibex.schedule.loginOnStub
import com.calvibex.schedule.resetMemory
import com.calvibex.schedule.ui.baby.BabyProfileActivity
import com.calvibex.schedule.ui.login.LoginActivity
import com.calvibex.schedule.ui.milestone.MilestoneLibraryActivity
import com.calvibex.schedule.ui.record.RecordEditActivity
import com.calvibex.schedule.ui.special.SpecialListActivity
import com.calvibex.schedule.ui.widget.MonthCalendarView
import com.calvibex.schedule.util.DateUtils
import com.calvibex.stubserver.BackendStubServer
import com.github.mikephil.charting.charts.LineChart
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GrowthTabTest {

    /**
     * This is set only by tests that log in, and tearDown stops it only when it is present.
     */
    private var server: BackendStubServer? = null

    @Before
    fun setUp() = resetMemory()

    @After
    fun tearDown() {
        server?.stop()
    }

    /**
     * Reads the text of a TextView found under this view by id.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Returns a time in the current month at the given day and hour with minutes cleared. Seconds
     * and milliseconds keep the clock's values.
     */
    private fun dayOfMonth(day: Int, hour: Int) = Calendar.getInstance().apply {
        set(Calendar.DAY_OF_MONTH, day); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0)
    }.timeInMillis

    @Test
    fun growthTabShowsTheBabysGrowthAndOpensItsPages() {
        server = loginOnStub()
        // Seven months and three days back, which the age line below must show.
        val birth = Calendar.getInstance().apply { add(Calendar.MONTH, -7); add(Calendar.DAY_OF_MONTH, -3) }.timeInMillis
        // Milestones and a score record on other days of this month than today.
        val today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        // Uses day 20 when today is on or before the 14th, otherwise day 5. That way the milestone
        // day and the next two days never equal today, which holds the growth record.
        val milestoneDay = if (today <= 14) 20 else 5
        runBlocking {
            BabyRepository.add(BabyProfile(nickname = "小米", birthTimeMs = birth)).getOrThrow()
            // No timestamp is given for the growth record, and the calendar below expects its dot
            // on today's cell.
            RecordRepository.add(BabyRecord(type = RecordType.GROWTH, metrics = mapOf("height" to 68.5f, "weight" to 8.2f, "head" to 43f))).getOrThrow()
            // The score record falls the day after the milestones. The six milestones that follow
            // fall at hours 9 to 14 of milestoneDay.
            RecordRepository.add(BabyRecord(category = RecordCategory.SCORE, timestamp = dayOfMonth(milestoneDay + 1, 9))).getOrThrow()
            (1..6).forEach { MilestoneRepository.achieve(Milestone(title = "第${it}个", timestamp = dayOfMonth(milestoneDay, 8 + it))).getOrThrow() }
            // A score of 45 out of 50 gives the 90 percent asserted below.
            SpecialRepository.add(SpecialRecord(metrics = mapOf("score" to 45f, "fullScore" to 50f))).getOrThrow()
        }
        val (main, root) = openTab(R.id.tab_growth)
        // The tab loads asynchronously, and the name appearing marks the end of the load.
        waitUntil { root.text(R.id.tv_growth_name) == "小米" }

        val zodiac = DateUtils.zodiac(Calendar.getInstance().apply { timeInMillis = birth }.get(Calendar.YEAR))
        // The zodiac and the days to the next birthday come from DateUtils for the same birth
        // time, so only the month-and-day part is fixed by hand.
        assertEquals("7个月3天 · 属$zodiac · 距生日还有 ${DateUtils.daysToNextBirthday(birth)} 天", root.text(R.id.tv_growth_age))
        assertEquals(listOf("68.5 cm", "8.2 kg", "43.0 cm"), listOf(R.id.tv_latest_height, R.id.tv_latest_weight, R.id.tv_latest_head).map { root.text(it) })
        assertEquals("平均得分率 90%", root.text(R.id.tv_score_rate))

        // The timeline holds the last five milestones, newest first.
        val timeline = root.findViewById<LinearLayout>(R.id.ll_timeline)
        // The first text of each timeline row is its title. Of six milestones, only the five
        // latest show, newest first.
        assertEquals(listOf("第6个", "第5个", "第4个", "第3个", "第2个"), (0 until timeline.childCount).map { texts(timeline.getChildAt(it))[0] })

        // Vaccines: checking asks for the date; unchecking asks to undo; marks stay on this device.
        assertEquals("已接种 0 / 8", root.text(R.id.tv_vaccine_progress))
        // The row is fetched anew on each call, so every check reads the current row after a
        // change.
        fun box() = root.findViewById<LinearLayout>(R.id.ll_vaccine).getChildAt(0).findViewById<CheckBox>(R.id.cb_vaccine)
        box().performClick()
        // Cancelling the date picker leaves the box unticked.
        pressDialog(android.content.DialogInterface.BUTTON_NEGATIVE)
        assertFalse(box().isChecked)
        box().performClick()
        // March is passed 1-based, and pickDate converts it to the picker's 0-based month.
        pickDate(2024, 3, 1)
        assertEquals("已接种 1 / 8", root.text(R.id.tv_vaccine_progress))
        assertTrue(box().isChecked)
        // The mark is read straight from VaccineRepository for the current baby. Its date is the
        // picked one, not today.
        val mark = VaccineRepository.items(BabyRepository.currentId())[0]
        assertEquals("2024-03-01", DateUtils.dateText(mark.dateMs))
        box().performClick()
        // Unchecking opens a confirmation, and its negative button keeps the mark.
        pressDialog(android.content.DialogInterface.BUTTON_NEGATIVE)
        assertTrue(box().isChecked)
        box().performClick()
        pressDialog()
        assertEquals("已接种 0 / 8", root.text(R.id.tv_vaccine_progress))
        assertFalse(box().isChecked)

        // The suggestion expands and collapses.
        val detail = root.findViewById<View>(R.id.tv_detail)
        assertEquals(View.GONE, detail.visibility)
        root.findViewById<View>(R.id.tv_expand).performClick()
        assertEquals(View.VISIBLE, detail.visibility)

        // The chart drawer opens on the week; the segment switches the period's range and summary.
        root.findViewById<View>(R.id.btn_toggle_chart).performClick()
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.ll_chart_drawer).visibility)
        // The week view plots only the one height value, 68.5.
        assertEquals(listOf(68.5f), root.findViewById<LineChart>(R.id.chart_growth).data!!.dataSets[0].values.map { it.y })
        val fragment = main.supportFragmentManager.findFragmentByTag("tag_growth") as GrowthFragment
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // Segment child 2 selects the year, shown as 1 January to 31 December of the current year.
        root.findViewById<LinearLayout>(R.id.segment_period).getChildAt(2).performClick()
        assertEquals("$year-01-01 - $year-12-31", root.text(R.id.tv_period_range))
        // The year summary's count must equal the number of stored records.
        assertEquals(RecordRepository.all().size, fragment.viewModel.state.value.summary.recordCount)
        root.findViewById<View>(R.id.btn_toggle_chart).performClick()
        assertEquals(View.GONE, root.findViewById<View>(R.id.ll_chart_drawer).visibility)

        // The calendar marks growth, milestone and score days; a tap lists the day, a second closes it.
        val calendar = root.findViewById<MonthCalendarView>(R.id.calendar)
        // A day's marker is the bottom compound drawable of its cell, found by day key. Null means
        // the day has no marker.
        fun dot(day: Int) = calendar.findViewWithTag<TextView>(DateUtils.dayKey(dayOfMonth(day, 12))).compoundDrawables[3] as GradientDrawable?
        assertEquals(main.getColor(R.color.record_growth), dot(today)!!.color!!.defaultColor)
        // The milestone day and the score day both carry dots.
        assertTrue(dot(milestoneDay) != null && dot(milestoneDay + 1) != null)
        // Nothing was stored two days after the milestones, so that day has no dot.
        assertNull(dot(milestoneDay + 2))
        calendar.findViewWithTag<View>(DateUtils.dayKey(dayOfMonth(milestoneDay, 12))).performClick()
        // Tapping the milestone day lists its six milestones. The score record is on the next day
        // and is not counted.
        assertEquals("当天共 6 条记录", root.text(R.id.tv_selected_day_title))
        assertEquals(6, root.findViewById<LinearLayout>(R.id.ll_selected_day_records).childCount)
        // A second tap on the same day hides the title and empties the list.
        calendar.findViewWithTag<View>(DateUtils.dayKey(dayOfMonth(milestoneDay, 12))).performClick()
        assertEquals(View.GONE, root.findViewById<View>(R.id.tv_selected_day_title).visibility)
        assertEquals(0, root.findViewById<LinearLayout>(R.id.ll_selected_day_records).childCount)

        // The pages it opens.
        fun opens(id: Int, cls: Class<*>) {
            // Clicks the view, then checks the class of the activity the main screen started last.
            root.findViewById<View>(id).performClick()
            assertEquals(cls.name, shadowOf(main).nextStartedActivity.component?.className)
        }
        opens(R.id.card_age, BabyProfileActivity::class.java)
        opens(R.id.btn_go_library, MilestoneLibraryActivity::class.java)
        opens(R.id.btn_open_score, SpecialListActivity::class.java)
        // Measure opens the editor with the GROWTH type extra.
        root.findViewById<View>(R.id.btn_measure).performClick()
        val measure = shadowOf(main).nextStartedActivity
        assertEquals(RecordEditActivity::class.java.name to "GROWTH",
            measure.component?.className to measure.getStringExtra(RecordEditActivity.EXTRA_TYPE))
    }

    @Test
    fun guestSeesEmptyGrowthAndMeasureAsksForLogin() {
        // No login and no seeded data, so the tab shows its guest texts.
        val (main, root) = openTab(R.id.tab_growth)
        val guest = main.getString(R.string.growth_guest_empty)
        assertEquals(guest, root.text(R.id.tv_growth_name))
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.tv_hw_empty).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.card_latest_hw).visibility)
        // The timeline holds only the guest text.
        assertEquals(listOf(guest), texts(root.findViewById(R.id.ll_timeline)))
        // Measuring as a guest starts the login screen.
        root.findViewById<View>(R.id.btn_measure).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }
}
