/*
 * Keeps the special records of one type as a StateFlow for the UI, newest first. load sets the
 * type and reads straight from SpecialRepository. observeRepository subscribes once to the
 * repository's records flow and re-reads on every emission. The collected value itself is ignored,
 * so a type changed later by load is used on the next emission.
 */
package com.calvibex.schedule.ui.special

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.calvibex.schedule.data.model.SpecialRecord
import com.calvibex.schedule.data.model.SpecialType
import com.calvibex.schedule.data.repository.SpecialRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** 某一类专项记录的列表，最新的在前 */
class SpecialListViewModel : ViewModel() {

    data class ListState(val records: List<SpecialRecord> = emptyList())

    private val _state = MutableStateFlow(ListState())
    val state: StateFlow<ListState> = _state.asStateFlow()

    /**
     * Defaults to SCORE, so a reload that runs before load lists score records.
     */
    private var type = SpecialType.SCORE
    private var observing = false

    fun load(type: SpecialType) {
        this.type = type
        reload()
    }

    /** 仓库有变化就重读；重复调用只订阅一次 */
    fun observeRepository() {
        if (observing) return
        observing = true
        viewModelScope.launch { SpecialRepository.records.collect { reload() } }
    }

    private fun reload() {
        _state.value = ListState(SpecialRepository.byType(type).sortedByDescending { it.timestamp })
    }
}
