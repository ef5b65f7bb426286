/*
 * Takes a guest from the Mine tab into the milestone library and then achieves, edits and deletes
 * one preset milestone. The guest's achieve tap starts LoginActivity. The test then logs in on a
 * BackendStubServer, adds a baby born 2024-01-10 and feeds back RESULT_OK, and the date picker
 * opens. Shared growth-test helpers pick dates, press dialog buttons and collect texts, and row
 * finds a milestone row by its title. Checks read both the shown rows and MilestoneRepository and
 * RecordRepository.
 */
package com.calvibex.schedule.ui.milestone

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.calvibex.schedule.R
import com.calvibex.schedule.at
import com.calvibex.schedule.data.model.BabyProfile
import com.calvibex.schedule.data.model.RecordCategory
import com.calvibex.schedule.data.repository.BabyRepository
import com.calvibex.schedule.data.repository.MilestoneRepository
import com.calvibex.schedule.data.repository.RecordRepository
import com.calvibex.schedule.loginOnStub
import com.calvibex.schedule.resetMemory
import com.calvibex.schedule.ui.growth.clickText
import com.calvibex.schedule.ui.growth.follow
import com.calvibex.schedule.ui.growth.openTab
import com.calvibex.schedule.ui.growth.pickDate
import com.calvibex.schedule.ui.growth.pressDialog
import com.calvibex.schedule.ui.growth.texts
import com.calvibex.schedule.waitUntil
import com.calvibex.schedule.ui.login.LoginActivity
import com.calvibex.schedule.ui.widget.FieldInputView
import com.calvibex.schedule.ui.widget.SegmentedControlView
import com.calvibex.stubserver.BackendStubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MilestoneLibraryTest {

    /**
     * Stays null until the login, so tearDown stops a server only when one was started.
     */
    private var server: BackendStubServer? = null

    @Before
    fun setUp() = resetMemory()

    @After
    fun tearDown() {
        server?.stop()
    }

    private fun MilestoneLibraryActivity.content() = findViewById<LinearLayout>(R.id.ll_content)

    /** The row whose title is [title]. */
    private fun MilestoneLibraryActivity.row(title: String): View {
        // Depth-first search of the view tree. The title TextView's grandparent is taken as the
        // row, so the title must sit two levels below the row view.
        fun find(v: View): View? = when {
            v is TextView && v.id == R.id.tv_title && v.text.toString() == title -> v.parent.parent as View
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        // When nothing matches, the failure message lists every text under the content to help
        // diagnosis.
        return find(content()) ?: throw AssertionError("no row $title in ${texts(content())}")
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun achieveEditAndDeleteAMilestone() {
        // From Mine, as a guest.
        val (main, mine) = openTab(R.id.tab_mine)
        clickText(mine, main.getString(R.string.mine_milestone_lib))
        val library = follow(main, MilestoneLibraryActivity::class.java)
        // Presets are grouped by age band (header, card of rows); no preset is past 18 months.
        val headers = (0 until library.content().childCount step 2).map { texts(library.content().getChildAt(it))[0] }
        assertEquals(listOf("0–3 个月", "4–6 个月", "7–9 个月", "10–12 个月", "13–18 个月"), headers)
        // The preset's description is the preset text formatted with 4 as its month count.
        assertEquals(library.getString(R.string.milestone_lib_preset_desc, 4), library.row("自己翻过身").text(R.id.tv_desc))

        // A guest is sent to log in first; once logged in the date picker opens.
        library.row("自己翻过身").findViewById<View>(R.id.btn_action).performClick()
        val login = shadowOf(library).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component?.className)
        server = loginOnStub()
        runBlocking { BabyRepository.add(BabyProfile(nickname = "小米", birthTimeMs = at(2024, 1, 10))) }.getOrThrow()
        // Delivers the login outcome as if LoginActivity had finished with RESULT_OK, which lets
        // the pending achieve go on to the date picker.
        shadowOf(library).receiveResult(login, Activity.RESULT_OK, null)
        pickDate(2024, 6, 20)
        // Saving is asynchronous. Waiting on the repository makes sure the toast checked next has
        // been posted.
        waitUntil { MilestoneRepository.all().isNotEmpty() }
        assertEquals(library.getString(R.string.milestone_lib_achieved_toast, "自己翻过身"), ShadowToast.getTextOfLatestToast())

        val segment = library.findViewById<SegmentedControlView>(R.id.segment_tab)
        segment.getChildAt(1).performClick()
        // Born 2024-01-10 and achieved 2024-06-20 gives five whole months up to 2024-06-10 plus
        // ten days. ageMonths stores only the 5.
        assertEquals("2024-06-20 · 5个月10天", library.row("自己翻过身").text(R.id.tv_desc))
        assertEquals(5, MilestoneRepository.all()[0].ageMonths)

        // Edit: an empty title is refused; a new title and date are saved with the age at that date.
        library.row("自己翻过身").findViewById<View>(R.id.btn_action_secondary).performClick()
        val edit = ShadowDialog.getLatestDialog()
        edit.findViewById<FieldInputView>(R.id.field_title).editText.setText("")
        // With an empty title the dialog's default button is refused and a toast explains why.
        pressDialog()
        assertEquals(library.getString(R.string.milestone_lib_edit_empty), ShadowToast.getTextOfLatestToast())
        library.row("自己翻过身").findViewById<View>(R.id.btn_action_secondary).performClick()
        val edit2 = ShadowDialog.getLatestDialog()
        edit2.findViewById<FieldInputView>(R.id.field_title).editText.setText("第一次翻身")
        edit2.findViewById<FieldInputView>(R.id.field_date).editText.performClick()
        pickDate(2024, 5, 10)
        assertEquals("2024-05-10", edit2.findViewById<FieldInputView>(R.id.field_date).fieldValue)
        pressDialog(dialog = edit2)
        waitUntil { ShadowToast.getTextOfLatestToast() == library.getString(R.string.milestone_lib_updated) }
        // From 2024-01-10 to 2024-05-10 is exactly four months, so no days part is shown.
        assertEquals("2024-05-10 · 4个月", library.row("第一次翻身").text(R.id.tv_desc))
        // The milestone is also kept as one MILESTONE record, and the edit rewrote that record's
        // title and date as well.
        val record = RecordRepository.all().single { it.category == RecordCategory.MILESTONE }
        assertEquals("第一次翻身" to "2024-05-10", record.title to com.calvibex.schedule.util.DateUtils.dateText(record.timestamp))

        // Delete asks first and takes the milestone's record with it.
        library.row("第一次翻身").findViewById<View>(R.id.btn_action).performClick()
        pressDialog()
        // Deletion goes through a confirm dialog and then completes asynchronously. The empty view
        // shows once nothing is left.
        waitUntil { MilestoneRepository.all().isEmpty() }
        assertEquals(View.VISIBLE, library.findViewById<View>(R.id.tv_empty).visibility)
        assertTrue(RecordRepository.all().none { it.category == RecordCategory.MILESTONE })
    }
}
