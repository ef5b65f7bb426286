/*
 * Holds one page's sync status as a StateFlow: requestSync marks it Loading, asks SyncCoordinator
 * to refresh the page's scope in viewModelScope, and maps the outcome to a final state for the
 * fragment to render.
 */
package com.calvibex.schedule.ui.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.calvibex.schedule.data.repository.SyncCoordinator
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** 页面的同步：请 SyncCoordinator 刷新本页范围，并给出结果 */
abstract class SyncViewModel : ViewModel() {

    abstract val syncScope: SyncCoordinator.SyncScope

    sealed class SyncState {
        object Idle : SyncState()
        object Loading : SyncState()
        object Done : SyncState()
        data class Error(val message: String) : SyncState()
        object NotLoggedIn : SyncState()
        object SessionExpired : SyncState()
    }

    private val _syncState = MutableStateFlow<SyncState>(SyncState.Idle)
    val syncState: StateFlow<SyncState> = _syncState.asStateFlow()

    /** 正在同步时不再重复发起 */
    fun requestSync() {
        // A call while a refresh runs returns here, so at most one refresh per view model is in
        // flight.
        if (_syncState.value == SyncState.Loading) return
        _syncState.value = SyncState.Loading
        viewModelScope.launch {
            // The when has no else branch, so a new Outcome case fails to compile until it is
            // mapped here.
            _syncState.value = when (val outcome = SyncCoordinator.refresh(syncScope)) {
                SyncCoordinator.Outcome.Done -> SyncState.Done
                SyncCoordinator.Outcome.NotLoggedIn -> SyncState.NotLoggedIn
                SyncCoordinator.Outcome.AuthExpired -> SyncState.SessionExpired
                is SyncCoordinator.Outcome.Error -> SyncState.Error(outcome.message)
            }
        }
    }
}
