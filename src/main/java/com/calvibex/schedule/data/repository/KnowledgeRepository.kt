/*
 * Serves daily tip strings from SeedData.dailyTips using the index held in SettingsRepository, and
 * falls back to the first tip whenever an index is out of range.
 */
package com.calvibex.schedule.data.repository

object KnowledgeRepository {

    /** 先切换到下一条提示，再返回当前索引对应的提示 */
    fun currentTip(): String {
        SettingsRepository.nextTip()
        val idx = SettingsRepository.tipIndex.value
        return if (idx in SeedData.dailyTips.indices) {
            SeedData.dailyTips[idx]
        } else {
            // 索引越界时回退到第一条
            SeedData.dailyTips.first()
        }
    }

    fun tipAt(index: Int): String = if (index in SeedData.dailyTips.indices) {
        SeedData.dailyTips[index]
    } else {
        // 索引越界时回退到第一条
        SeedData.dailyTips.first()
    }
}
