/*
 * Drives MainActivity's bottom bar and checks that the one visible tab fragment, found by its tag,
 * matches the one selected bar item. One test logs in on a BackendStubServer and adds a baby
 * before clicking through all five tabs. The other checks when the saved default tab index is used
 * and that a recreated activity keeps the tab last picked.
 */
package com.calvibex.schedule.ui.main

import android.os.Looper
import android.view.View
import com.calvibex.schedule.R
import com.calvibex.schedule.data.model.BabyProfile
import com.calvibex.schedule.data.repository.BabyRepository
import com.calvibex.schedule.data.repository.SettingsRepository
import com.calvibex.schedule.loginOnStub
import com.calvibex.schedule.resetMemory
import com.calvibex.schedule.startApp
import com.calvibex.schedule.waitUntil
import com.calvibex.stubserver.BackendStubServer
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
class MainTabsTest {

    private var server: BackendStubServer? = null

    /**
     * Bar item ids paired with the fragment tags MainActivity gives its tabs, in bar order; index
     * 3 is the album tab the settings test expects.
     */
    private val tabs = listOf(
        R.id.tab_home to "tag_home",
        R.id.tab_record to "tag_record",
        R.id.tab_growth to "tag_growth",
        R.id.tab_album to "tag_album",
        R.id.tab_mine to "tag_mine",
    )

    @Before
    fun setUp() = resetMemory()

    @After
    fun tearDown() = server?.stop() ?: Unit

    /** The tag of the one tab fragment showing, checked against the selected bar item. */
    private fun MainActivity.shownTab(): String {
        // single throws unless exactly one fragment is visible, so two tabs shown at once fails
        // here.
        val tag = supportFragmentManager.fragments.single { it.isVisible }.tag!!
        val selected = tabs.filter { (id, _) -> findViewById<View>(id).isSelected }.map { it.second }
        assertEquals(listOf(tag), selected)
        return tag
    }

    @Test
    fun theFiveTabsSwitchAndEachOpensItsScreen() {
        server = loginOnStub()
        runBlocking { BabyRepository.add(BabyProfile(nickname = "小米")).getOrThrow() }
        val main = startApp()
        assertEquals("tag_home", main.shownTab())
        (tabs.drop(1) + tabs.first()).forEach { (id, tag) ->
            main.findViewById<View>(id).performClick()
            // Idling the main looper lets the fragment transaction commit before the visible
            // fragment is read.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(tag, main.shownTab())
            val page = main.supportFragmentManager.findFragmentByTag(tag)!!
            // Waits until the page's loading-state view is hidden, so each tab has finished
            // loading before the next click.
            waitUntil { page.view?.findViewById<View>(R.id.page_state)?.visibility != View.VISIBLE }
        }
    }

    @Test
    fun theStartTabFollowsTheSettingWhenLoggedInAndSurvivesRecreation() {
        // Index 3 is the album tab, yet a guest still starts on home; only after login does the
        // setting take effect.
        SettingsRepository.setDefaultTabIndex(3)
        assertEquals("tag_home", startApp().shownTab())

        server = loginOnStub()
        assertEquals("tag_album", startApp().shownTab())

        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.tab_growth).performClick()
        // recreate rebuilds the activity, so the growth tab has to come back from saved state, not
        // from the default-tab setting.
        controller.recreate()
        assertEquals("tag_growth", controller.get().shownTab())
        assertTrue(controller.get().supportFragmentManager.findFragmentByTag("tag_growth")!!.isVisible)
    }
}
