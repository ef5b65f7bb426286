package com.calvibex.schedule.data.repository

import com.calvibex.schedule.data.source.LocalJsonStore
import com.calvibex.schedule.data.source.StoreKeys
import com.calvibex.schedule.util.MMKVStore
import com.calvibex.schedule.util.UserPrefs

object LocalDataCleaner {

    fun clearAll(clearDisk: Boolean = true) {
        // The disk goes first: a collector of a cleared flow may read the repository again at once,
        // and must not load the old user's data back.
        if (clearDisk) {
            // Only the current userId's disk scope is wiped.
            LocalJsonStore.clearUserScope(UserPrefs.userId)
        }
        BabyRepository.clear()
        RecordRepository.clear()
        SpecialRepository.clear()
        MilestoneRepository.clear()
        AlbumRepository.clear()
    }

    fun userCachePrefix(): String = StoreKeys.userPrefix(UserPrefs.userId)

    fun clearAllBusinessData() {
        // Memory is cleared, but per-user disk data stays. Only MMKV keys starting with "bs_" are
        // removed.
        clearAll(clearDisk = false)
        MMKVStore.removeByPrefix(StoreKeys.GLOBAL_PREFIX)
    }
}
