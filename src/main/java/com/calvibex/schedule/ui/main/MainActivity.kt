/*
 * Hosts the app's five bottom-bar tabs in one container, keeping each tab's fragment alive under
 * its own tag and switching by hiding the others and then showing or adding the target. The TABS
 * list drives everything: onCreate binds each tab view from it and picks a start tab, and
 * switchTab looks up tags and factories in it. currentTabId is the shared state, written by
 * switchTab and saved in onSaveInstanceState, so that after recreation only the bar highlight
 * needs reapplying while the fragment manager restores the fragments.
 */
package com.calvibex.schedule.ui.main

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.calvibex.schedule.R
import com.calvibex.schedule.data.repository.SettingsRepository
import com.calvibex.schedule.ui.album.AlbumFragment
import com.calvibex.schedule.ui.growth.GrowthFragment
import com.calvibex.schedule.ui.home.HomeFragment
import com.calvibex.schedule.ui.mine.MineFragment
import com.calvibex.schedule.ui.rest.RestFragment
import com.calvibex.schedule.ui.widget.BottomNavTabView
import com.calvibex.schedule.util.SystemBars
import com.calvibex.schedule.util.UserPrefs

class MainActivity : AppCompatActivity() {

    /**
     * One bottom-bar entry: the view id is the tab's identity in switchTab, tag names its fragment
     * in the fragment manager, and factory builds that fragment only on the tab's first visit.
     */
    private data class Tab(
        val id: Int,
        val tag: String,
        val outlineIconRes: Int,
        val filledIconRes: Int,
        val labelRes: Int,
        val factory: () -> Fragment,
    )

    // 当前选中 tab 的资源 id
    private var currentTabId: Int = R.id.tab_home

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBars.enableEdgeToEdge(this)
        setContentView(R.layout.activity_main)
        // 内容容器避开顶部与左右系统栏
        SystemBars.applySystemBarInsets(
            findViewById<View>(R.id.fragment_container),
            top = true,
            horizontal = true,
        )
        // 底栏避开底部与左右系统栏
        SystemBars.applySystemBarInsets(
            findViewById<View>(R.id.bottom_nav_bar),
            bottom = true,
            horizontal = true,
        )

        // 绑定每个 tab 的图标、文字与点击切换
        TABS.forEach { tab ->
            findViewById<BottomNavTabView>(tab.id).apply {
                bind(tab.outlineIconRes, tab.filledIconRes, getString(tab.labelRes))
                setOnClickListener { switchTab(tab.id) }
            }
        }

        // Only a fresh start commits a transaction; on recreation the restored fragments keep
        // their own shown or hidden state.
        if (savedInstanceState == null) {
            // 已登录时按设置中的默认 tab，越界或未登录时落到第一个 tab
            val startTab = if (UserPrefs.isLoggedIn()) {
                // A defaultTabIndex of 2 picks the growth tab; 7 or -1 makes getOrNull return
                // null, so home is used.
                TABS.getOrNull(SettingsRepository.defaultTabIndex()) ?: TABS.first()
            } else {
                TABS.first()
            }
            switchTab(startTab.id)
        } else {
            // 重建时恢复到上次选中的 tab
            currentTabId = savedInstanceState.getInt(STATE_TAB, R.id.tab_home)
            updateNavSelection(currentTabId)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STATE_TAB, currentTabId)
    }

    // 供内部 Fragment 触发切换
    fun selectTab(tabId: Int) = switchTab(tabId)

    /**
     * 显式隐藏/显示管理：每个 fragment 用独立 tag 提交并保留在容器内，切 tab 只 show/hide。
     */
    private fun switchTab(tabId: Int) {
        // An id not in TABS has no tag, so selectTab with such an id does nothing.
        val tag = tagFor(tabId) ?: return
        val target = supportFragmentManager.findFragmentByTag(tag)
        // 已经显示着且就是当前 tab，无需任何事务
        if (target != null && target.isVisible && currentTabId == tabId) return

        val tx = supportFragmentManager.beginTransaction()
        // 先把所有已存在的其它 fragment 隐藏
        ALL_TAGS.forEach { t ->
            val f = supportFragmentManager.findFragmentByTag(t)
            // The identity check keeps the target out, so it is never hidden and shown in the same
            // transaction.
            if (f != null && f !== target) tx.hide(f)
        }
        if (target == null) {
            // Only the first visit creates a fragment; later visits reuse the kept instance, so
            // its state survives tab switches.
            tx.add(R.id.fragment_container, createFragment(tabId), tag)
        } else {
            tx.show(target)
        }
        // commit() runs the transaction later on the main thread, so currentTabId and the
        // highlight change before the fragments visibly switch.
        tx.commit()
        currentTabId = tabId
        updateNavSelection(tabId)
    }

    private fun updateNavSelection(selectedTabId: Int) {
        // Exactly one tab view ends up selected when the id is in TABS; an unknown id clears them
        // all.
        TABS.forEach { tab ->
            findViewById<BottomNavTabView>(tab.id).isSelected = tab.id == selectedTabId
        }
    }

    /**
     * Uses the same lookup as tagFor, and switchTab calls this only after tagFor found the id.
     */
    private fun createFragment(tabId: Int): Fragment =
        TABS.firstOrNull { it.id == tabId }?.factory?.invoke()
            ?: error("Unknown tab id: $tabId")

    private fun tagFor(tabId: Int): String? = TABS.firstOrNull { it.id == tabId }?.tag

    companion object {
        private const val STATE_TAB = "key_tab_id"

        // 底栏五个 tab
        private val TABS = listOf(
            Tab(R.id.tab_home, "tag_home", R.drawable.ic_tab_home_outline, R.drawable.ic_tab_home_filled, R.string.tab_home) { HomeFragment() },
            Tab(R.id.tab_record, "tag_record", R.drawable.ic_tab_record_outline, R.drawable.ic_tab_record_filled, R.string.tab_record) { RestFragment() },
            Tab(R.id.tab_growth, "tag_growth", R.drawable.ic_tab_growth_outline, R.drawable.ic_tab_growth_filled, R.string.tab_growth) { GrowthFragment() },
            Tab(R.id.tab_album, "tag_album", R.drawable.ic_tab_album_outline, R.drawable.ic_tab_album_filled, R.string.tab_album) { AlbumFragment() },
            Tab(R.id.tab_mine, "tag_mine", R.drawable.ic_tab_mine_outline, R.drawable.ic_tab_mine_filled, R.string.tab_mine) { MineFragment() },
        )
        /**
         * Lists every tab's tag so switchTab can hide whichever fragments already exist.
         */
        private val ALL_TAGS: List<String> = TABS.map { it.tag }
    }
}
