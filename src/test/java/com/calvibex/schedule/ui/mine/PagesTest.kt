package com.calvibex.schedule.ui.mine

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.calvibex.schedule.R
import com.calvibex.schedule.data.repository.SettingsRepository
import com.calvibex.schedule.loginOnStub
import com.calvibex.schedule.reload
import com.calvibex.schedule.resetMemory
import com.calvibex.schedule.startApp
import com.calvibex.schedule.ui.help.HelpActivity
import com.calvibex.schedule.ui.settings.GeneralSettingsActivity
import com.calvibex.schedule.ui.webview.WebViewActivity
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
class PagesTest {

    @Test
    fun helpShowsBothGroupsAndAnswersOpenAndClose() {
        val page = openMine().open<HelpActivity>(R.string.mine_help)
        // Rows with dividers between them: 3 and 4 questions.
        assertEquals(5 to 7, page.findViewById<LinearLayout>(R.id.ll_group_start).childCount to page.findViewById<LinearLayout>(R.id.ll_group_faq).childCount)
        val question = page.window.decorView.textViews(page.getString(R.string.help_q_multi_baby)).single()
        val row = question.parent.parent as View
        val answer = row.findViewById<TextView>(R.id.tv_answer)
        assertEquals(View.GONE, answer.visibility)
        row.performClick()
        assertEquals(View.VISIBLE to page.getString(R.string.help_a_multi_baby), answer.visibility to answer.text.toString())
        row.performClick()
        assertEquals(View.GONE, answer.visibility)
    }

    @Test
    fun webPageShowsTitleProgressGoesBackAndBlankAddressCloses() {
        val page = openMine().open<WebViewActivity>(R.string.mine_privacy_setting)
        assertEquals(page.getString(R.string.privacy_policy_title), page.findViewById<TextView>(R.id.tv_title).text.toString())
        val web = page.findViewById<WebView>(R.id.web_view)
        assertEquals("https://app.example/agreement/privacy", shadowOf(web).lastLoadedUrl)
        val bar = page.findViewById<ProgressBar>(R.id.progress_bar)
        shadowOf(web).webChromeClient.onProgressChanged(web, 40)
        assertEquals(40 to View.VISIBLE, bar.progress to bar.visibility)
        shadowOf(web).webChromeClient.onProgressChanged(web, 100)
        assertEquals(View.GONE, bar.visibility)

        // A link followed inside the page: two entries in the history.
        shadowOf(web).pushEntryToHistory("https://app.example/agreement/privacy")
        shadowOf(web).pushEntryToHistory("https://app.example/agreement/privacy/2")
        fun back() {
            page.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            page.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        }
        back()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(page.isFinishing)
        back()
        assertTrue(page.isFinishing)

        val blank = Intent(page, WebViewActivity::class.java).putExtra("extra_url", " ")
        assertTrue(Robolectric.buildActivity(WebViewActivity::class.java, blank).setup().get().isFinishing)
    }

    @Test
    fun generalSettingsShowRowsAndTheNextStartOpensTheDefaultTab() {
        resetMemory()
        reload(SettingsRepository)
        val server = loginOnStub()
        try {
            val page = openMine().open<GeneralSettingsActivity>(R.string.mine_general_setting)
            val root = page.window.decorView
            for (title in listOf(R.string.general_theme, R.string.general_language, R.string.general_version)) {
                assertFalse(root.rowTitled(page.getString(title)).hasOnClickListeners())
            }
            fun current(tab: Int) = page.getString(R.string.general_default_tab_desc, page.getString(tab))
            assertEquals(1, root.textViews(current(R.string.tab_home)).size)
            root.rowTitled(page.getString(R.string.general_default_tab)).performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.listView.performItemClick(null, 3, 3L)
            assertFalse(dialog.isShowing)
            assertEquals(1, root.textViews(current(R.string.tab_album)).size)

            reload(SettingsRepository)
            val next = startApp()
            assertTrue(next.supportFragmentManager.findFragmentByTag("tag_album")!!.isVisible)
            assertEquals(null, next.supportFragmentManager.findFragmentByTag("tag_home"))
        } finally {
            server.stop()
        }
    }
}
