package com.calvibex.schedule.ui.mine

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.calvibex.schedule.R
import com.calvibex.schedule.data.model.BabyProfile
import com.calvibex.schedule.data.model.BabyRecord
import com.calvibex.schedule.data.model.RecordType
import com.calvibex.schedule.data.repository.BabyRepository
import com.calvibex.schedule.data.repository.RecordRepository
import com.calvibex.schedule.loginOnStub
import com.calvibex.schedule.resetMemory
import com.calvibex.schedule.ui.record.RecordEditActivity
import com.calvibex.schedule.ui.record.RecordSearchActivity
import com.calvibex.schedule.waitUntil
import com.calvibex.stubserver.BackendStubServer
import com.google.android.material.chip.Chip
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RecordSearchTest {

    private lateinit var server: BackendStubServer

    @Before
    fun setUp() {
        resetMemory()
        server = loginOnStub()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun searchGroupsByDayFiltersAndEdits() {
        val now = System.currentTimeMillis()
        val day = 24 * 60 * 60 * 1000L
        val walk = runBlocking {
            BabyRepository.add(BabyProfile(nickname = "小米", birthTimeMs = now - 300 * day))
            RecordRepository.add(BabyRecord(type = RecordType.FEED, timestamp = now - 60_000))
            RecordRepository.add(BabyRecord(type = RecordType.GROWTH, timestamp = now - 120_000))
            RecordRepository.add(BabyRecord(type = RecordType.DIARY, timestamp = now - 3 * day, title = "公园散步", favorite = true)).getOrThrow()
        }
        resetMemory()
        val page = openMine().open<RecordSearchActivity>(R.string.mine_find_records)
        val list = page.findViewById<RecyclerView>(R.id.rv_records)
        val bar = page.findViewById<View>(R.id.ll_filter_bar)
        fun shown(): List<String> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // a frame lays the rows out
            return (0 until list.childCount).map { i ->
                val row = list.getChildAt(i)
                (row.findViewById<TextView>(R.id.tv_date) ?: row.findViewById(R.id.tv_record_title)).text.toString() +
                    (row.findViewById<TextView>(R.id.tv_count)?.let { " " + it.text } ?: "")
            }
        }
        waitUntil { list.adapter!!.itemCount == 5 }
        assertEquals(listOf("今天 共 2 条", "喂奶", "生长", shown()[3], "公园散步"), shown())
        assertEquals(View.GONE, bar.visibility)

        page.findViewById<View>(R.id.iv_search).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.window!!.decorView.viewsOf<EditText>().single().setText("公园")
        confirmLatestDialog()
        assertEquals(listOf(shown()[0], "公园散步"), shown())
        assertEquals(page.getString(R.string.records_filtering, 1), page.findViewById<TextView>(R.id.tv_filter_bar).text.toString())
        page.findViewById<View>(R.id.tv_clear_filter).performClick()
        assertEquals(5 to View.GONE, shown().size to bar.visibility)

        page.window.decorView.textViews(page.getString(R.string.scene_grow)).single().performClick()
        assertEquals(listOf("今天 共 1 条", "生长"), shown())
        page.window.decorView.textViews(page.getString(R.string.scene_all)).single().performClick()
        page.findViewById<Chip>(R.id.chip_star_only).performClick()
        assertEquals(listOf(shown()[0], "公园散步"), shown())
        assertEquals(View.VISIBLE, bar.visibility)

        list.getChildAt(1).performClick()
        assertEquals(walk.id, started<RecordEditActivity>(page).intent.getStringExtra(RecordEditActivity.EXTRA_RECORD_ID))
        list.getChildAt(1).performLongClick()
        assertEquals(walk.id, shadowOf(page).nextStartedActivity.getStringExtra(RecordEditActivity.EXTRA_RECORD_ID))
    }
}
