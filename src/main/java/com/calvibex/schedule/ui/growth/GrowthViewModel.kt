/*
 * Gathers data from the record, milestone, baby, special-record and vaccine repositories into one
 * immutable state snapshot for the growth screen. Each of the five repository flows triggers a
 * full rebuild on every emission. Choosing a period or a day also triggers a full rebuild. Every
 * rebuild recomputes each derived field from repository reads at one shared moment and writes a
 * copy back. Across rebuilds, only the user-chosen period and selectedDayKey carry over.
 */
package com.calvibex.schedule.ui.growth

import androidx.lifecycle.viewModelScope
import com.calvibex.schedule.data.model.BabyProfile
import com.calvibex.schedule.data.model.BabyRecord
import com.calvibex.schedule.data.model.GrowthCharts
import com.calvibex.schedule.data.model.GrowthSuggestion
import com.calvibex.schedule.data.model.Milestone
import com.calvibex.schedule.data.model.PeriodSummary
import com.calvibex.schedule.data.model.RecordType
import com.calvibex.schedule.data.model.SpecialType
import com.calvibex.schedule.data.repository.BabyRepository
import com.calvibex.schedule.data.repository.GrowthRepository
import com.calvibex.schedule.data.repository.GrowthRepository.Period
import com.calvibex.schedule.data.repository.MilestoneRepository
import com.calvibex.schedule.data.repository.RecordRepository
import com.calvibex.schedule.data.repository.SpecialRepository
import com.calvibex.schedule.data.repository.SpecialStats
import com.calvibex.schedule.data.repository.SuggestionRepository
import com.calvibex.schedule.data.repository.SyncCoordinator
import com.calvibex.schedule.data.repository.VaccineRepository
import com.calvibex.schedule.ui.base.SyncViewModel
import com.calvibex.schedule.util.DateUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 成长 Tab 聚合状态：周期汇总、图表、里程碑、建议、按天展开明细、宝宝档案、疫苗接种与评分统计。
 * 数据变化自动刷新；通过 [selectPeriod] 切换周期；通过 [selectDay] 展开某一天的记录详情。
 */
class GrowthViewModel : SyncViewModel() {

    override val syncScope: SyncCoordinator.SyncScope = SyncCoordinator.SyncScope.GROWTH

    /**
     * Only period and selectedDayKey are set from outside. rebuild overwrites every other field,
     * so the defaults here only show before the first rebuild completes.
     */
    data class GrowthState(
        val period: Period = Period.WEEK,
        val periodRangeText: String = "",
        val summary: PeriodSummary = PeriodSummary("", 0L, 0L),
        val charts: GrowthCharts = GrowthCharts(),
        val milestones: List<Milestone> = emptyList(),
        val suggestions: List<GrowthSuggestion> = emptyList(),
        /** 当前展开的日期；空表示未展开 */
        val selectedDayKey: String = "",
        val selectedDayRecords: List<BabyRecord> = emptyList(),
        val ageText: String = "",
        /** 当前宝宝档案；未建档时为 null */
        val baby: BabyProfile? = null,
        /** 出生日至今的天数 */
        val birthDays: Int = 0,
        /** 最新一条成长记录（缺失为 null） */
        val latestGrowth: BabyRecord? = null,
        /** 当前宝宝的疫苗接种项 */
        val vaccineItems: List<VaccineRepository.VaccineItem> = emptyList(),
        /** 评分记录统计 */
        val scoreStats: SpecialStats.ScoreStats = SpecialStats.ScoreStats(0f, 0f, 0)
    )

    private val _state = MutableStateFlow(GrowthState())
    val state: StateFlow<GrowthState> = _state.asStateFlow()

    /**
     * Each collector rebuilds everything on every emission, whichever source changed. The direct
     * call at the end fills the state during construction, whenever the collectors first emit.
     */
    init {
        viewModelScope.launch { RecordRepository.records.collect { rebuild() } }
        viewModelScope.launch { MilestoneRepository.milestones.collect { rebuild() } }
        viewModelScope.launch { BabyRepository.babies.collect { rebuild() } }
        viewModelScope.launch { SpecialRepository.records.collect { rebuild() } }
        viewModelScope.launch { VaccineRepository.revision.collect { rebuild() } }
        rebuild()
    }

    fun selectPeriod(period: Period) {
        // Choosing the already active period returns early, so there is no redundant rebuild.
        if (_state.value.period == period) return
        _state.value = _state.value.copy(period = period)
        rebuild()
    }

    /** 展开指定日期的记录详情。 */
    fun selectDay(dayKey: String) {
        // There is no equality check here. Passing an empty key collapses the detail view, and
        // choosing the same day again still refreshes its records.
        _state.value = _state.value.copy(selectedDayKey = dayKey)
        rebuild()
    }

    private fun rebuild() {
        // The state is read once, so the copy below keeps the period and selectedDayKey present
        // when the rebuild starts.
        val current = _state.value
        // One timestamp feeds every time-based call, so the summary, range text and age fields
        // agree with each other.
        val now = System.currentTimeMillis()

        val summary = GrowthRepository.periodSummary(current.period, now)
        // toMs acts as an exclusive end; periodRangeText subtracts one millisecond before
        // formatting it.
        val (fromMs, toMs) = GrowthRepository.periodRange(current.period, now)
        val rangeText = periodRangeText(fromMs, toMs)

        // The charts always span CHART_DAYS up to now, whatever period is selected.
        val charts = GrowthRepository.charts(CHART_DAYS, now)
        val milestones = MilestoneRepository.all()
        val ageMonths = BabyRepository.currentAgeMonths(now)
        val suggestions = SuggestionRepository.forAgeMonths(ageMonths)
        // An empty key skips the lookup and yields no records.
        val dayRecords = if (current.selectedDayKey.isEmpty()) emptyList()
        else GrowthRepository.recordsOfDay(current.selectedDayKey)
        val ageText = BabyRepository.currentAgeText(now)
        val baby = BabyRepository.current()
        val birthDays = BabyRepository.currentBirthDays(now)
        // This is null when no growth records exist. Among equal timestamps, maxByOrNull keeps the
        // first one found.
        val latestGrowth = RecordRepository.byType(RecordType.GROWTH).maxByOrNull { it.timestamp }
        val vaccineItems = VaccineRepository.items(BabyRepository.currentId())
        val scoreStats = SpecialStats.score(SpecialRepository.byType(SpecialType.SCORE))

        _state.value = current.copy(
            periodRangeText = rangeText,
            summary = summary,
            charts = charts,
            milestones = milestones,
            suggestions = suggestions,
            selectedDayRecords = dayRecords,
            ageText = ageText,
            baby = baby,
            birthDays = birthDays,
            latestGrowth = latestGrowth,
            vaccineItems = vaccineItems,
            scoreStats = scoreStats
        )
    }

    /**
     * Each bound is cut at its first space to keep only the date part; with no space, the whole
     * text stays. Subtracting 1 from the exclusive end means a range from Monday 00:00 to the next
     * Monday 00:00 shows Monday through Sunday.
     */
    private fun periodRangeText(fromMs: Long, toMs: Long): String =
        "${DateUtils.dateTimeText(fromMs).substringBefore(" ")} - ${DateUtils.dateTimeText(toMs - 1).substringBefore(" ")}"

    private companion object {
        const val CHART_DAYS = 7
    }
}
