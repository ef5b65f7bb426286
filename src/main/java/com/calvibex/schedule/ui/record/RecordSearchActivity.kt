/*
 * Hosts a records list screen. onCreate turns on edge-to-edge drawing, inflates the layout, pads
 * the top bar and the list container for the system bars, and makes the back arrow finish the
 * activity. Only on a fresh start does it place a RecordsFragment into search_container.
 */
package com.calvibex.schedule.ui.record

import android.os.Bundle
import com.calvibex.schedule.R
import com.calvibex.schedule.databinding.ActivityRecordSearchBinding
import com.calvibex.schedule.ui.base.AuthActivity
import com.calvibex.schedule.util.SystemBars

/**
 * 查找记录（“我的”页进入）：顶栏带返回，下方 search_container 放记录列表 RecordsFragment，
 * 它自己同步数据，并提供关键字、类别与收藏筛选。
 */
class RecordSearchActivity : AuthActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBars.enableEdgeToEdge(this)
        val binding = ActivityRecordSearchBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The top bar takes the top inset and the container takes the bottom inset, so each screen
        // edge is padded once and both get the side insets.
        SystemBars.applySystemBarInsets(binding.topBar, top = true, horizontal = true)
        SystemBars.applySystemBarInsets(binding.searchContainer, bottom = true, horizontal = true)
        binding.ivBack.setOnClickListener { finish() }
        // 重建时 FragmentManager 已恢复列表，不再添加
        if (savedInstanceState == null) {
            // replace swaps out whatever the container already holds instead of stacking a second
            // list on top.
            supportFragmentManager.beginTransaction()
                .replace(R.id.search_container, RecordsFragment())
                .commit()
        }
    }
}
