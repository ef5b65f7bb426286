/*
 * Keeps the record list screen's filter state in one StateFlow and rebuilds the grouped list
 * whenever a filter changes or the repository's records flow emits. Each setter copies one filter
 * value into the state and then calls rebuild, which filters a fresh repository snapshot and
 * groups it. Favorite toggling and deletion are passed straight to the repository.
 */
package com.calvibex.schedule.ui.record

import androidx.lifecycle.viewModelScope
import com.calvibex.schedule.data.model.BabyRecord
import com.calvibex.schedule.data.model.RecordListItem
import com.calvibex.schedule.data.model.RecordScene
import com.calvibex.schedule.data.model.RecordType
import com.calvibex.schedule.data.repository.RecordGrouper
import com.calvibex.schedule.data.repository.RecordRepository
import com.calvibex.schedule.data.repository.SyncCoordinator
import com.calvibex.schedule.ui.base.SyncViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class RecordsViewModel : SyncViewModel() {

    override val syncScope = SyncCoordinator.SyncScope.RECORD

    data class RecordsState(
        val scene: RecordScene = RecordScene.ALL,
        val keyword: String = "",
        val starOnly: Boolean = false,
        val typeFilter: RecordType? = null,
        val items: List<RecordListItem> = emptyList(),
        val matchCount: Int = 0,
        val filtering: Boolean = false
    )

    private val _state = MutableStateFlow(RecordsState())
    val state: StateFlow<RecordsState> = _state.asStateFlow()

    init {
        /**
         * Every emission reruns rebuild, which reads RecordRepository.all() rather than the
         * emitted value.
         */
        viewModelScope.launch {
            RecordRepository.records.collect { rebuild() }
        }
        /**
         * Fills items right away, without waiting for the launched collector to run.
         */
        rebuild()
    }

    fun selectScene(scene: RecordScene) {
        _state.value = _state.value.copy(scene = scene)
        rebuild()
    }

    fun search(keyword: String) {
        _state.value = _state.value.copy(keyword = keyword)
        rebuild()
    }

    fun setStarOnly(starOnly: Boolean) {
        _state.value = _state.value.copy(starOnly = starOnly)
        rebuild()
    }

    fun filterByType(type: RecordType?) {
        _state.value = _state.value.copy(typeFilter = type)
        rebuild()
    }

    fun clearFilters() {
        // Resets every filter along with the derived fields, so rebuild recomputes from the
        // defaults.
        _state.value = RecordsState()
        rebuild()
    }

    fun toggleFavorite(record: BabyRecord, onResult: (Result<Unit>) -> Unit) {
        viewModelScope.launch {
            // onResult is called from viewModelScope's coroutine once toggleFavorite returns.
            onResult(RecordRepository.toggleFavorite(record.id))
        }
    }

    suspend fun delete(record: BabyRecord) = RecordRepository.delete(record.id)

    private fun rebuild() {
        val s = _state.value
        // 场景筛选由 searchByScene 一并处理
        var list = RecordGrouper.searchByScene(RecordRepository.all(), s.keyword, s.scene, s.starOnly)
        // Applied after the search, so matchCount counts only records that pass both steps.
        if (s.typeFilter != null) list = list.filter { it.type == s.typeFilter }
        // A keyword of only spaces with every other filter at its default gives filtering = false.
        _state.value = s.copy(
            items = RecordGrouper.group(list),
            matchCount = list.size,
            filtering = s.keyword.isNotBlank() || s.starOnly || s.scene != RecordScene.ALL
                || s.typeFilter != null
        )
    }
}
