/*
 * Drives the score, piggy-bank and prepaid ledger screens through their real UI under Robolectric.
 * Each test opens a ledger list, adds or edits records through the edit form by field position,
 * then checks the list's three stat values, its row texts and the repository. The private
 * extensions wrap the clicks each step repeats. Field indexes follow the order the form lays out
 * each type's fields, and every save waits for the form to finish before the list is read.
 */
package com.calvibex.schedule.ui.special

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvibex.schedule.R
import com.calvibex.schedule.data.model.SpecialType
import com.calvibex.schedule.data.repository.SpecialRepository
import com.calvibex.schedule.ui.growth.follow
import com.calvibex.schedule.ui.growth.openTab
import com.calvibex.schedule.ui.growth.pressDialog
import com.calvibex.schedule.ui.growth.texts
import com.calvibex.schedule.ui.record.ScreenTest
import com.calvibex.schedule.waitUntil
import com.calvibex.schedule.ui.widget.FieldInputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowListPopupWindow
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LedgerTest : ScreenTest() {

    /** Score from the growth tab, piggy bank and prepaid from Mine. */
    private fun openLedger(type: SpecialType): SpecialListActivity {
        // openTab returns the host activity and the tab's root view, and the entry button is
        // looked up in that root.
        val (main, root) = openTab(if (type == SpecialType.SCORE) R.id.tab_growth else R.id.tab_mine)
        root.findViewById<View>(
            when (type) {
                SpecialType.SCORE -> R.id.btn_open_score
                SpecialType.PIGGY -> R.id.card_piggy
                SpecialType.PREPAID -> R.id.card_prepaid
            }
        ).performClick()
        return follow(main, SpecialListActivity::class.java)
    }

    /**
     * The three stat texts are read in a fixed order; for score, the assertions below show them as
     * percent, score and record count.
     */
    private fun SpecialListActivity.stats() =
        listOf(R.id.tv_stat_value_1, R.id.tv_stat_value_2, R.id.tv_stat_value_3).map { findViewById<TextView>(it).text.toString() }

    private fun SpecialListActivity.rows() = texts(findViewById<RecyclerView>(R.id.rv_records))

    private fun SpecialListActivity.add(): SpecialEditActivity {
        findViewById<View>(R.id.fab_add).performClick()
        return follow(this, SpecialEditActivity::class.java)
    }

    /** The type's own fields, in the order the form shows them. */
    private fun SpecialEditActivity.field(i: Int) =
        findViewById<LinearLayout>(R.id.ll_type_fields).getChildAt(i) as FieldInputView

    private fun SpecialEditActivity.type(i: Int, text: String) = field(i).editText.setText(text)

    private fun SpecialEditActivity.pick(i: Int, option: Int) {
        field(i).editText.performClick()
        // Clicking the field opens a list popup. The latest popup is taken and the item at
        // position option is clicked, with option also passed as its id.
        ShadowListPopupWindow.getLatestListPopupWindow().listView!!.performItemClick(null, option, option.toLong())
    }

    private fun SpecialEditActivity.saveAndWait() {
        findViewById<View>(R.id.btn_save).performClick()
        // Save returns before the form closes, so later reads of the list wait for isFinishing.
        waitUntil { isFinishing }
    }

    @Test
    fun scoreLedgerAddsEditsAndDeletes() {
        val list = openLedger(SpecialType.SCORE)
        // A fresh score ledger shows zeros and the empty view.
        assertEquals(listOf("0%", "0", "0"), list.stats())
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.tv_empty).visibility)

        list.add().apply {
            // Field 0 is a picker, and its second option gives the label that the row and the
            // reopened form show.
            pick(0, 1)
            type(1, "45")
            type(2, "50")
            type(3, "期中考试")
            findViewById<FieldInputView>(R.id.field_note).editText.setText("进步了")
            saveAndWait()
        }
        waitUntil { list.rows().isNotEmpty() }
        // 45 out of 50 gives 90%, the middle stat is that score, and the last stat counts one
        // record.
        assertEquals(listOf("90%", "45", "1"), list.stats())
        val row = list.rows()
        assertEquals("期中考试", row[0])
        // endsWith leaves the start of the row's second text unchecked, and the text itself is the
        // failure message.
        assertTrue(row[1], row[1].endsWith("数学 · 进步了"))
        assertEquals("45 / 50 分", row[2])
        assertEquals(1, SpecialRepository.byType(SpecialType.SCORE).size)

        // A row opens its record; a changed score is saved in place.
        list.findViewById<RecyclerView>(R.id.rv_records).getChildAt(0).performClick()
        follow(list, SpecialEditActivity::class.java).apply {
            assertEquals("45", field(1).fieldValue)
            assertEquals("数学", field(0).fieldValue)
            type(1, "40.25")
            // Clearing field 2 leaves no full mark, so the percent drops to 0% and the row loses
            // its " / 50" part.
            type(2, "")
            saveAndWait()
        }
        // The wait keys on the new row text, because the old text can remain until the list
        // reloads.
        waitUntil { list.rows().getOrNull(2) == "40.25 分" }
        assertEquals(listOf("0%", "40.25", "1"), list.stats())

        // Delete asks first; cancel keeps the record. The form shows the score as saved.
        list.findViewById<RecyclerView>(R.id.rv_records).getChildAt(0).performClick()
        follow(list, SpecialEditActivity::class.java).apply {
            assertEquals("40.25", field(1).fieldValue)
            findViewById<View>(R.id.iv_delete).performClick()
            // The negative button cancels, so the record count stays 1; pressDialog with no
            // argument then confirms the delete.
            pressDialog(android.content.DialogInterface.BUTTON_NEGATIVE)
            assertEquals(1, SpecialRepository.byType(SpecialType.SCORE).size)
            findViewById<View>(R.id.iv_delete).performClick()
            pressDialog()
            waitUntil { isFinishing }
            assertEquals(getString(R.string.special_deleted), ShadowToast.getTextOfLatestToast())
        }
        // The empty view returns only after the deleted record leaves the list, and the stats go
        // back to zeros.
        waitUntil { list.findViewById<View>(R.id.tv_empty).visibility == View.VISIBLE }
        assertEquals(listOf("0%", "0", "0"), list.stats())
    }

    /** Save is refused with [error] and the form stays open. */
    private fun SpecialEditActivity.refused(error: Int) {
        findViewById<View>(R.id.btn_save).performClick()
        assertEquals(getString(error), ShadowToast.getTextOfLatestToast())
        assertFalse(isFinishing)
    }

    @Test
    fun piggyAndPrepaidTotalsAndRequiredFields() {
        // The score form checks the exam name before the score. A score alone is refused for the
        // name, and a name with leading spaces but no score is refused for the score.
        openLedger(SpecialType.SCORE).add().apply {
            type(1, "90")
            refused(R.string.special_error_exam_name_required)
            type(1, "")
            type(3, "  单元测")
            refused(R.string.special_error_score_required)
        }

        val piggy = openLedger(SpecialType.PIGGY)
        piggy.add().apply {
            // An empty piggy form is refused for its amount first.
            refused(R.string.special_error_amount_required)
            type(1, "100")
            pick(2, 1)
            saveAndWait()
        }
        waitUntil { piggy.rows().isNotEmpty() }
        piggy.add().apply {
            // Picking the second option of field 0 makes this record count against the balance, as
            // its minus sign and red value show.
            pick(0, 1)
            type(1, "30")
            saveAndWait()
        }
        // Each row gives three texts here, so six texts means both records are listed.
        waitUntil { piggy.rows().size == 6 }
        // 100 in minus 30 out leaves the 70 shown in the third stat.
        assertEquals(listOf("¥100.00", "¥30.00", "¥70.00"), piggy.stats())
        // Newest first; the category names the row.
        val rows = piggy.rows()
        assertEquals(listOf("零花钱", "-¥30.00", "红包", "+¥100.00"), listOf(rows[0], rows[2], rows[3], rows[5]))
        val expense = piggy.findViewById<RecyclerView>(R.id.rv_records).getChildAt(0).findViewById<TextView>(R.id.tv_special_value)
        assertEquals(piggy.getColor(R.color.error), expense.currentTextColor)

        val prepaid = openLedger(SpecialType.PREPAID)
        prepaid.add().apply {
            // With field 0 filled but no project name in field 2, the form gives the name error
            // first.
            type(0, "500")
            refused(R.string.special_error_project_name_required)
            type(0, "")
            type(2, "游泳课")
            refused(R.string.special_error_total_required)
            // Field 0 is the total and field 1 the amount used, so 100 − 150 gives −50, which the
            // third stat shows in the error color.
            type(0, "100")
            type(1, "150")
            saveAndWait()
        }
        waitUntil { prepaid.rows().isNotEmpty() }
        assertEquals(listOf("¥100.00", "¥150.00", "-¥50.00"), prepaid.stats())
        assertEquals(prepaid.getColor(R.color.error), prepaid.findViewById<TextView>(R.id.tv_stat_value_3).currentTextColor)
        assertEquals("剩余 -¥50.00", prepaid.rows()[2])
        // The refused score forms at the start saved nothing to the repository.
        assertTrue(SpecialRepository.byType(SpecialType.SCORE).isEmpty())
    }
}
