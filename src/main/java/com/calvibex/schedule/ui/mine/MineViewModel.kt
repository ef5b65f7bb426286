/*
 * Builds one snapshot of the "mine" screen's figures from several repositories and publishes it
 * through a read-only StateFlow. Five collectors started in init each call rebuild whenever their
 * repository flow emits. rebuild ignores the emitted values and reads every figure again through
 * the repositories' synchronous getters, replacing the whole state each time. Collectors run in
 * viewModelScope, so they stop when the view model is cleared.
 */
package com.calvibex.schedule.ui.mine

import androidx.lifecycle.viewModelScope
import com.calvibex.schedule.data.model.BabyProfile
import com.calvibex.schedule.data.model.SpecialType
import com.calvibex.schedule.data.repository.AlbumRepository
import com.calvibex.schedule.data.repository.BabyRepository
import com.calvibex.schedule.data.repository.RecordRepository
import com.calvibex.schedule.data.repository.SettingsRepository
import com.calvibex.schedule.data.repository.SpecialRepository
import com.calvibex.schedule.data.repository.SpecialStats
import com.calvibex.schedule.data.repository.SyncCoordinator
import com.calvibex.schedule.ui.base.SyncViewModel
import com.calvibex.schedule.util.DateUtils
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class MineViewModel : SyncViewModel() {
    override val syncScope = SyncCoordinator.SyncScope.MINE

    /**
     * The defaults, including a babyCount of 1, apply only until the first rebuild replaces this
     * object.
     */
    data class MineState(
        val baby: BabyProfile? = null,
        val babyCount: Int = 1,
        val daysWithBaby: Int = 0,
        val recordCount: Int = 0,
        val photoCount: Int = 0,
        val notifyWeekly: Boolean = false,
        val tagCount: Int = 0,
        /** 存钱罐余额与预付卡剩余，账本同步后随之更新 */
        val piggyBalance: Float = 0f,
        val prepaidRemaining: Float = 0f,
    )

    private val _state = MutableStateFlow(MineState())
    val state: StateFlow<MineState> = _state.asStateFlow()

    init {
        /**
         * Each flow gets its own coroutine, because a collect call suspends and never returns
         * while the flow stays active.
         */
        viewModelScope.launch { RecordRepository.records.collect { rebuild() } }
        viewModelScope.launch { BabyRepository.babies.collect { rebuild() } }
        viewModelScope.launch { AlbumRepository.photos.collect { rebuild() } }
        viewModelScope.launch { SettingsRepository.tags.collect { rebuild() } }
        viewModelScope.launch { SpecialRepository.records.collect { rebuild() } }
        /**
         * Fills the state at once rather than waiting for a collector to receive its first
         * emission.
         */
        rebuild()
    }

    fun setNotifyWeekly(enabled: Boolean) {
        SettingsRepository.setNotifyWeekly(enabled)
        // notifyWeekly is not among the collected flows, so without this call the state would keep
        // the old flag.
        rebuild()
    }

    private fun rebuild() {
        val now = System.currentTimeMillis()
        val baby = BabyRepository.current()
        // babyCount counts all profiles, regardless of which one is current, while daysWithBaby
        // falls back to 0 when no baby is current; piggyBalance and prepaidRemaining are derived
        // only from PIGGY and PREPAID records respectively.
        _state.value = MineState(
            baby = baby,
            babyCount = BabyRepository.all().size,
            daysWithBaby = baby?.let { DateUtils.daysSinceBirth(it.birthTimeMs, now) } ?: 0,
            recordCount = RecordRepository.totalCount(),
            photoCount = AlbumRepository.photoCount(),
            notifyWeekly = SettingsRepository.notifyWeekly.value,
            tagCount = SettingsRepository.allTags().size,
            piggyBalance = SpecialStats.piggy(SpecialRepository.byType(SpecialType.PIGGY)).balance,
            prepaidRemaining = SpecialStats.prepaid(SpecialRepository.byType(SpecialType.PREPAID)).remaining,
        )
    }

}
