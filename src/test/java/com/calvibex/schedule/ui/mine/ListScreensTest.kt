package com.calvibex.schedule.ui.mine

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import com.calvibex.schedule.R
import com.calvibex.schedule.data.repository.OutingRepository
import com.calvibex.schedule.data.repository.SettingsRepository
import com.calvibex.schedule.loginOnStub
import com.calvibex.schedule.reload
import com.calvibex.schedule.resetMemory
import com.calvibex.schedule.ui.record.RecordEditActivity
import com.calvibex.schedule.waitUntil
import com.google.android.material.chip.ChipGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ListScreensTest {

    @Before
    fun setUp() {
        reload(OutingRepository)
        reload(SettingsRepository)
        resetMemory()
    }

    private fun add(page: android.app.Activity, text: String) {
        page.findViewById<EditText>(R.id.et_add).setText(text)
        page.findViewById<View>(R.id.btn_add).performClick()
    }

    @Test
    fun outingChecklistPresetsAddTickDeleteAndKeep() {
        var page = openMine().open<OutingListActivity>(R.string.mine_outing)
        val items = page.findViewById<LinearLayout>(R.id.ll_items)
        assertEquals(8, items.childCount)
        add(page, "  ")
        add(page, "尿布")
        assertEquals(8, items.childCount)
        add(page, "玩具")
        assertEquals(9, items.childCount)
        fun row(title: String) = page.findViewById<LinearLayout>(R.id.ll_items).textViews(title).single().parent as LinearLayout
        (row("湿巾").getChildAt(0) as CheckBox).performClick()
        (row("玩具").getChildAt(0) as CheckBox).apply { performClick(); performClick() }
        // Presets have no delete control; the added item has one.
        assertEquals(2 to 3, row("尿布").childCount to row("玩具").childCount)

        reload(OutingRepository)
        page = openMine().open<OutingListActivity>(R.string.mine_outing)
        assertTrue((row("湿巾").getChildAt(0) as CheckBox).isChecked)
        assertEquals(false, (row("玩具").getChildAt(0) as CheckBox).isChecked)
        row("玩具").textViews(page.getString(R.string.common_delete)).single().performClick()
        assertEquals(8, page.findViewById<LinearLayout>(R.id.ll_items).childCount)
        reload(OutingRepository)
        assertEquals(listOf("湿巾"), OutingRepository.all().filter { it.checked }.map { it.title })
    }

    @Test
    fun tagsListPresetsAddOwnDeleteWithConfirmationAndReachTheEditor() {
        val server = loginOnStub()
        try {
            val mine = openMine()
            val page = mine.open<TagManagerActivity>(R.string.mine_tags)
            val items = page.findViewById<LinearLayout>(R.id.ll_items)
            assertEquals(1, items.textViews("第一次").size)
            assertEquals(1, items.textViews(page.getString(R.string.tag_manager_empty)).size)
            add(page, " ")
            add(page, "第一次")
            add(page, "爱笑")
            assertEquals(1, items.textViews("第一次").size)
            assertEquals(0, items.textViews(page.getString(R.string.tag_manager_empty)).size)
            waitUntil { mine.requireView().textViews(mine.getString(R.string.mine_tag_count, 6)).size == 1 }

            // The record editor offers the new tag.
            val main = mine.requireActivity()
            main.findViewById<View>(R.id.tab_home).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            main.supportFragmentManager.findFragmentByTag("tag_home")!!.requireView().findViewById<View>(R.id.btn_action_feed).performClick()
            val editor = started<RecordEditActivity>(main)
            assertEquals(1, editor.findViewById<ChipGroup>(R.id.chip_group_tags).textViews("爱笑").size)

            // Presets take no click; one's own tag asks before it goes.
            assertEquals(false, items.textViews("第一次").single().hasOnClickListeners())
            items.textViews("爱笑").single().performClick()
            confirmLatestDialog()
            assertEquals(0, items.textViews("爱笑").size)
            assertEquals(1, items.textViews(page.getString(R.string.tag_manager_empty)).size)
            reload(SettingsRepository)
            assertEquals(5, SettingsRepository.allTags().size)
        } finally {
            server.stop()
        }
    }
}
