package com.calvibex.schedule.ui.main

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvibex.schedule.R
import com.calvibex.schedule.data.model.BabyProfile
import com.calvibex.schedule.data.model.BabyRecord
import com.calvibex.schedule.data.model.RecordType
import com.calvibex.schedule.data.repository.BabyRepository
import com.calvibex.schedule.data.repository.RecordRepository
import com.calvibex.schedule.loginOnStub
import com.calvibex.schedule.resetMemory
import com.calvibex.schedule.startApp
import com.calvibex.schedule.ui.record.RecordEditActivity
import com.calvibex.schedule.ui.record.RecordSearchActivity
import com.calvibex.schedule.ui.record.RecordsFragment
import com.calvibex.schedule.waitUntil
import com.calvibex.stubserver.BackendStubServer
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FindRecordsTest {

    private lateinit var server: BackendStubServer

    @Before
    fun setUp() {
        resetMemory()
        server = loginOnStub()
    }

    @After
    fun tearDown() = server.stop()

    /** The clickable view around the text [text] inside [root]. */
    private fun clickableWithText(root: View, text: String): View {
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == text -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        var v = checkNotNull(find(root)) { "no view shows $text" }
        while (!v.isClickable) v = v.parent as View
        return v
    }

    @Test
    fun findRecordsFromMineHostsTheRecordListAndOpensARecord() {
        val record = runBlocking {
            BabyRepository.add(BabyProfile(nickname = "小米")).getOrThrow()
            RecordRepository.add(BabyRecord(type = RecordType.FEED, title = "早上喂奶")).getOrThrow()
        }
        val main = startApp()
        main.findViewById<View>(R.id.tab_mine).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val mine = main.supportFragmentManager.findFragmentByTag("tag_mine")!!.requireView()
        clickableWithText(mine, main.getString(R.string.mine_find_records)).performClick()

        val intent = shadowOf(main).nextStartedActivity
        assertEquals(RecordSearchActivity::class.java.name, intent.component?.className)
        val search = Robolectric.buildActivity(RecordSearchActivity::class.java, intent).setup().get()
        assertTrue(search.supportFragmentManager.findFragmentById(R.id.search_container) is RecordsFragment)
        val list = search.findViewById<RecyclerView>(R.id.rv_records)
        waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            list.childCount > 1
        }
        clickableWithText(list, "早上喂奶").performClick()
        val editor = shadowOf(search).nextStartedActivity
        assertEquals(RecordEditActivity::class.java.name, editor.component?.className)
        assertEquals(record.id, editor.getStringExtra(RecordEditActivity.EXTRA_RECORD_ID))

        search.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(search.isFinishing)
    }
}
