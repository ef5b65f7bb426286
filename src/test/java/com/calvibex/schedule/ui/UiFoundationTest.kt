/*
 * Tests three UI building blocks on a bare AppCompatActivity under Robolectric: the privacy
 * dialog's agree and disagree callbacks, a built dropdown field and a read-only input, and the
 * month calendar's day cells. Each test creates its views directly on the activity instead of
 * starting the app. Results are read back through click counters, field values, metrics and view
 * tags.
 */
package com.calvibex.schedule.ui

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.calvibex.schedule.R
import com.calvibex.schedule.data.model.RecordType
import com.calvibex.schedule.ui.privacy.PrivacyGuideDialog
import com.calvibex.schedule.ui.record.RecordTypeFieldBuilder
import com.calvibex.schedule.ui.widget.FieldInputView
import com.calvibex.schedule.ui.widget.MonthCalendarView
import com.calvibex.schedule.util.PrivacyPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowListPopupWindow

@RunWith(RobolectricTestRunner::class)
class UiFoundationTest {

    /**
     * JUnit makes a new test-class instance for each test, so each test gets its own activity.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun privacyDialogAgreesOnlyWhenCheckedAndDisagrees() {
        var agreed = 0
        var disagreed = 0
        // The two lambdas feed separate counters, so the test can tell which callback fired and
        // how many times.
        val dialog = PrivacyGuideDialog.show(activity, { agreed++ }, { disagreed++ })
        // The back press comes first. Because the dialog still shows afterwards, it neither
        // dismissed the dialog nor called a callback.
        dialog.onBackPressed()
        // Agreeing before the box is ticked must be ignored: the dialog stays open and the agree
        // count stays 0.
        dialog.findViewById<View>(R.id.btn_agree).performClick()
        assertTrue(dialog.isShowing)
        assertEquals(0, agreed)

        dialog.findViewById<CheckBox>(R.id.cb_agree).performClick()
        dialog.findViewById<View>(R.id.btn_agree).performClick()
        assertEquals(1, agreed)
        assertFalse(dialog.isShowing)
        // Keeping the choice is the caller's job.
        assertFalse(PrivacyPrefs.isAgreed())

        // A second dialog is needed because the first one closed after agreeing.
        val second = PrivacyGuideDialog.show(activity, { agreed++ }, { disagreed++ })
        second.findViewById<View>(R.id.btn_disagree).performClick()
        // The agree count is unchanged and disagree was counted once, which also shows the earlier
        // back press never called disagree.
        assertEquals(1 to 1, agreed to disagreed)
        assertFalse(second.isShowing)
    }

    @Test
    fun dropdownPickReachesMetricsAndReadOnlyClickReachesPage() {
        val container = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        activity.setContentView(container)
        // build returns the field set whose toMetrics is read below. Container child 1 is taken as
        // the feed-method field, which starts on the breast option.
        val fields = RecordTypeFieldBuilder(activity).build(RecordType.FEED, container)
        val method = container.getChildAt(1) as FieldInputView
        assertEquals(activity.getString(R.string.feed_method_breast), method.fieldValue)

        method.editText.performClick()
        val popup = ShadowListPopupWindow.getLatestListPopupWindow()
        assertTrue(popup.isShowing)
        // Picking list position 1, the bottle option, must update the text, store 1f under
        // methodIndex and close the popup.
        popup.listView!!.performItemClick(null, 1, 1L)
        assertEquals(activity.getString(R.string.feed_method_bottle), method.fieldValue)
        assertEquals(1f, fields.toMetrics()["methodIndex"])
        assertFalse(popup.isShowing)

        val date = FieldInputView(activity).also { container.addView(it) }
        var clicks = 0
        // Once the field is read-only, a click on its inner editText must reach the read-only
        // listener exactly once, and the text box must not take focus.
        date.setReadOnly(true)
        date.setOnReadOnlyClick { clicks++ }
        date.editText.performClick()
        assertEquals(1, clicks)
        assertFalse(date.editText.isFocusable)
    }

    @Test
    fun calendarDayClickGivesItsDayKey() {
        val calendar = MonthCalendarView(activity)
        var clicked: String? = null
        calendar.setOnDayClick { clicked = it }
        // The month is 1-based (2 for February). The map colours one day and the last argument
        // selects another; both are found by their yyyy-MM-dd tags.
        calendar.render(2024, 2, mapOf("2024-02-10" to R.color.record_growth), "2024-02-05")

        calendar.findViewWithTag<View>("2024-02-10").performClick()
        assertEquals("2024-02-10", clicked)
        assertTrue(calendar.findViewWithTag<View>("2024-02-05").isSelected)
        // February 2024 starts on a Thursday and has 29 days; the lead cells take no clicks.
        val firstWeek = calendar.getChildAt(1) as ViewGroup
        // Calendar child 0 is a header, so child 1 is the first week. February 1st sits at index
        // 4, and index 0 is a lead cell with no click listener.
        assertEquals("2024-02-01", firstWeek.getChildAt(4).tag)
        assertFalse(firstWeek.getChildAt(0).hasOnClickListeners())
        assertTrue(calendar.findViewWithTag<View>("2024-02-29") != null)
        // Day 29 has a cell, and no cell is tagged with a day of March.
        assertNull(calendar.findViewWithTag<View>("2024-03-01"))
    }
}
