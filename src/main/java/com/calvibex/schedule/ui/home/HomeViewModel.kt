/*
 * Builds the home screen's state for one selected day: that day's care records, feed totals, time
 * since the last feed, a feed suggestion and a seven-day feed trend. refresh rebuilds the whole
 * HomeState from repository snapshots and replaces the flow's value. It runs at construction,
 * whenever the baby or record flows emit, and after each user action. Actions first update the
 * selected day or a setting, then call refresh so the screen shows the change.
 */
package com.calvibex.schedule.ui.home

import androidx.lifecycle.viewModelScope
import com.calvibex.schedule.data.model.BabyProfile
import com.calvibex.schedule.data.model.BabyRecord
import com.calvibex.schedule.data.model.RecordType
import com.calvibex.schedule.data.repository.BabyRepository
import com.calvibex.schedule.data.repository.GrowthRepository
import com.calvibex.schedule.data.repository.HomeCareReminders
import com.calvibex.schedule.data.repository.RecordRepository
import com.calvibex.schedule.data.repository.SettingsRepository
import com.calvibex.schedule.data.repository.SyncCoordinator
import com.calvibex.schedule.ui.base.SyncViewModel
import com.calvibex.schedule.util.DateUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class HomeViewModel : SyncViewModel() {
    override val syncScope = SyncCoordinator.SyncScope.HOME

    data class HomeState(
        val baby: BabyProfile? = null,
        val ageText: String = "",
        val birthDays: Int = 0,
        val selectedDayMs: Long = System.currentTimeMillis(),
        val isToday: Boolean = true,
        val feedTotalMl: Float = 0f,
        val feedCount: Int = 0,
        val sinceLastMs: Long? = null,
        val dayRecords: List<BabyRecord> = emptyList(),
        val feedSuggestion: HomeCareReminders.FeedSuggestion? = null,
        val feedDismissed: Boolean = false,
        val feedTrend: List<Pair<Float, Float>> = emptyList()
    )

    private val _state = MutableStateFlow(HomeState())
    val state: StateFlow<HomeState> = _state.asStateFlow()

    init {
        /**
         * Any emission from either flow triggers a full rebuild rather than a partial update.
         */
        viewModelScope.launch { BabyRepository.babies.collect { refresh() } }
        viewModelScope.launch { RecordRepository.records.collect { refresh() } }
        /**
         * Fills the state at once instead of waiting for the first emission.
         */
        refresh()
    }

    fun selectDay(dayMs: Long) {
        // The day must be stored before refresh, because refresh reads selectedDayMs from the
        // current state and rebuilds every other field.
        _state.value = _state.value.copy(selectedDayMs = dayMs)
        refresh()
    }

    fun dismissFeed() {
        // The key comes from the selected day, but the dismissal only shows on screen when that
        // day is today.
        SettingsRepository.dismissFeedForDay(DateUtils.dayKey(_state.value.selectedDayMs))
        refresh()
    }

    fun setFeedIntervalHours(hours: Float) {
        SettingsRepository.setFeedIntervalHours(hours)
        refresh()
    }

    fun refresh() {
        val now = System.currentTimeMillis()
        val dayMs = _state.value.selectedDayMs
        val isToday = DateUtils.isSameDay(dayMs, now)
        val all = RecordRepository.all()
        // Care-type records of the selected day only, newest first.
        val dayRecords = all.filter { DateUtils.isSameDay(it.timestamp, dayMs) }
            .filter { it.type in RecordType.CARE_TYPES }
            .sortedByDescending { it.timestamp }
        val feedOfDay = dayRecords.filter { it.type == RecordType.FEED }
        // Past days get no suggestion, since it is computed relative to now.
        val suggestion = if (isToday) {
            HomeCareReminders.feedSuggestion(all, now, SettingsRepository.feedIntervalMs())
        } else null
        val profile = BabyRepository.current()
        val since = HomeCareReminders.sinceLastFeed(all, now)
        // Feeds without an amount add zero but still count: amounts of 120 and none give 120 total
        // and a count of 2. The trend always covers the seven days before now, whatever day is
        // selected.
        _state.value = HomeState(
            baby = profile,
            ageText = BabyRepository.currentAgeText(now),
            birthDays = BabyRepository.currentBirthDays(now),
            selectedDayMs = dayMs,
            isToday = isToday,
            feedTotalMl = feedOfDay.sumOf { (it.metric("amount") ?: 0f).toDouble() }.toFloat(),
            feedCount = feedOfDay.size,
            sinceLastMs = if (isToday) since else null,
            dayRecords = dayRecords,
            feedSuggestion = suggestion,
            feedDismissed = if (isToday) SettingsRepository.isFeedDismissed(DateUtils.dayKey(dayMs)) else false,
            feedTrend = GrowthRepository.charts(7, now).feedTrendPoints
        )
    }
}
