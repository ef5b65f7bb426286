/*
 * Keeps one immutable RestState in a StateFlow and rebuilds it whole in refresh whenever the
 * record or baby sources emit, or when selectDay picks a day. refresh reads the chosen day from
 * the current state and pulls every record. From these it derives that day's rest records, sleep
 * minutes, night wakes and awake time. Temperature, the age-based sleep window and the sleep trend
 * are tied to the current time, not the chosen day.
 */
package com.calvibex.schedule.ui.rest

import androidx.lifecycle.viewModelScope
import com.calvibex.schedule.data.model.BabyRecord
import com.calvibex.schedule.data.model.RecordType
import com.calvibex.schedule.data.repository.BabyRepository
import com.calvibex.schedule.data.repository.GrowthRepository
import com.calvibex.schedule.data.repository.HomeCareReminders
import com.calvibex.schedule.data.repository.RecordRepository
import com.calvibex.schedule.data.repository.SeedData
import com.calvibex.schedule.data.repository.SyncCoordinator
import com.calvibex.schedule.ui.base.SyncViewModel
import com.calvibex.schedule.util.DateUtils
import com.calvibex.schedule.util.SleepRecordTimes
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Rest screen: sleep and temperature summary for the selected day. */
class RestViewModel : SyncViewModel() {

    override val syncScope = SyncCoordinator.SyncScope.HOME

    data class RestState(
        val selectedDayMs: Long = System.currentTimeMillis(),
        val isToday: Boolean = true,
        val dayRecords: List<BabyRecord> = emptyList(),
        val sleepMinutes: Float = 0f,
        val nightWakes: Int = 0,
        val awakeMs: Long? = null,
        val stillSleeping: Boolean = false,
        val hasSleepArc: Boolean = false,
        val latestTemp: BabyRecord? = null,
        val tempStale: Boolean = false,
        val sleepWindow: SeedData.SleepWindow = SeedData.sleepWindow(0),
        val sleepTrend: List<Pair<Float, Float>> = emptyList()
    )

    private val _state = MutableStateFlow(RestState())
    val state: StateFlow<RestState> = _state.asStateFlow()

    init {
        /**
         * Both collectors call refresh on each emission; the direct refresh below fills the state
         * at construction, whenever the flows first emit.
         */
        viewModelScope.launch { RecordRepository.records.collect { refresh() } }
        viewModelScope.launch { BabyRepository.babies.collect { refresh() } }
        refresh()
    }

    fun selectDay(dayMs: Long) {
        // refresh takes the day from the current state, so it must be stored before the call;
        // refresh then replaces every other field.
        _state.value = _state.value.copy(selectedDayMs = dayMs)
        refresh()
    }

    fun refresh() {
        val now = System.currentTimeMillis()
        val selectedDay = _state.value.selectedDayMs
        val isToday = DateUtils.isSameDay(selectedDay, now)
        val all = RecordRepository.all()
        val dayRecords = all.filter { DateUtils.isSameDay(it.timestamp, selectedDay) }
        // Rest records are kept newest first, and this list is what the screen gets as dayRecords.
        val orderedRest = dayRecords
            .filter { it.type in RecordType.REST_TYPES }
            .sortedByDescending { it.timestamp }
        // Null when the chosen day has no sleep record, which makes stillSleeping false and
        // awakeMs null.
        val latestSleepRec = orderedRest.filter { it.type == RecordType.SLEEP }.maxByOrNull { it.timestamp }
        val stillSleeping = latestSleepRec != null && isToday &&
            SleepRecordTimes.isStillSleeping(latestSleepRec, now)
        // Set only for today when sleep has ended; a past day or an ongoing sleep gives null.
        val awakeMs = if (isToday && latestSleepRec != null && !stillSleeping) {
            SleepRecordTimes.awakeDurationMs(latestSleepRec, now)
        } else {
            null
        }
        // Not limited to the chosen day, so latestTemp can come from another day, and it is null
        // if no temperature exists.
        val temps = all.filter { it.type == RecordType.TEMP }
        // sleepWindow uses the age at now, and the trend covers the 7 days up to now, even when a
        // past day is selected.
        _state.value = RestState(
            selectedDayMs = selectedDay,
            isToday = isToday,
            dayRecords = orderedRest,
            sleepMinutes = SleepRecordTimes.daySleepMinutes(orderedRest.filter { it.type == RecordType.SLEEP }, selectedDay),
            nightWakes = SleepRecordTimes.nightWakesForDay(orderedRest.filter { it.type == RecordType.SLEEP }, selectedDay),
            awakeMs = awakeMs,
            stillSleeping = stillSleeping,
            hasSleepArc = SleepRecordTimes.hasArcData(orderedRest.filter { it.type == RecordType.SLEEP }, selectedDay),
            latestTemp = temps.maxByOrNull { it.timestamp },
            tempStale = HomeCareReminders.isTempStale(all, now),
            sleepWindow = SeedData.sleepWindow(BabyRepository.currentAgeMonths(now)),
            sleepTrend = GrowthRepository.charts(7, now).sleepDailyPoints
        )
    }
}
