/*
 * Holds the album screen state for one selected year and month. That state covers the month's
 * photos and diaries grouped by day into timeline items, the album list, backup figures, and up to
 * six favorited records. Four collectors on repository flows and every navigation or mode change
 * call rebuild. Rebuild reads year, month and view mode back from the state flow and replaces
 * every derived field. Callers must therefore write year and month into the state before calling
 * rebuild.
 */
package com.calvibex.schedule.ui.album

import androidx.lifecycle.viewModelScope
import com.calvibex.schedule.data.model.AlbumCategory
import com.calvibex.schedule.data.model.BabyRecord
import com.calvibex.schedule.data.model.PhotoItem
import com.calvibex.schedule.data.model.RecordType
import com.calvibex.schedule.data.repository.AlbumRepository
import com.calvibex.schedule.data.repository.RecordRepository
import com.calvibex.schedule.data.repository.SyncCoordinator
import com.calvibex.schedule.ui.adapter.AlbumItem
import com.calvibex.schedule.ui.base.SyncViewModel
import com.calvibex.schedule.util.DateUtils
import java.util.Calendar
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AlbumViewModel : SyncViewModel() {

    override val syncScope = SyncCoordinator.SyncScope.ALBUM

    /** 视图模式：grid 缩略图网格 / list 日记通道 */
    enum class ViewMode { GRID, LIST }

    /**
     * month is 1-based (1..12). A year or month of 0 means no month is selected yet, and rebuild
     * then leaves the state unchanged.
     */
    data class AlbumState(
        val year: Int = 0,
        val month: Int = 0,
        val yearMonthText: String = "",
        val viewMode: ViewMode = ViewMode.LIST,   // 默认列表模式（日记在上）
        val items: List<AlbumItem> = emptyList(),
        val albums: List<AlbumCategory> = emptyList(),
        val backedUpPhotos: Int = 0,
        val backedUpDiaries: Int = 0,
        val remainingText: String = "--",
        /** 收藏中的照片/日记 = 红心标记过的卡片 */
        val starred: List<BabyRecord> = emptyList()
    )

    private val _state = MutableStateFlow(AlbumState())
    val state: StateFlow<AlbumState> = _state.asStateFlow()

    /**
     * Any rebuild triggered while year and month are still 0 returns early. resetToCurrentMonth,
     * called last, sets them and runs the first real rebuild.
     */
    init {
        // 记录、照片、相册或备份状态任一变化时，重建相册。
        viewModelScope.launch { RecordRepository.records.collect { rebuild() } }
        viewModelScope.launch { AlbumRepository.photos.collect { rebuild() } }
        viewModelScope.launch { AlbumRepository.albums.collect { rebuild() } }
        viewModelScope.launch { AlbumRepository.backup.collect { rebuild() } }
        resetToCurrentMonth()
    }

    /** 切到当前年月。 */
    fun resetToCurrentMonth() {
        val now = Calendar.getInstance().apply { timeInMillis = System.currentTimeMillis() }
        val year = now.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so +1 stores 1..12.
        val month = now.get(Calendar.MONTH) + 1
        // The state is copied only when the month really changes, but rebuild always runs, so a
        // repeat call still refreshes photos, diaries and backup figures.
        if (_state.value.year != year || _state.value.month != month) {
            _state.value = _state.value.copy(year = year, month = month)
        }
        rebuild()
    }

    fun previousMonth() {
        val s = _state.value
        // Converts the stored 1-based month back to zero-based and pins day 1. For example, year
        // 2024 month 1 becomes set(2024, 0, 1), minus one month gives December 2023, and month 12
        // is stored.
        val cal = Calendar.getInstance().apply { set(s.year, s.month - 1, 1) }
        cal.add(Calendar.MONTH, -1)
        _state.value = s.copy(year = cal.get(Calendar.YEAR), month = cal.get(Calendar.MONTH) + 1)
        rebuild()
    }

    fun nextMonth() {
        val s = _state.value
        // Rolls over the year. For example, 2024/12 becomes set(2024, 11, 1), plus one month gives
        // January 2025, and month 1 is stored.
        val cal = Calendar.getInstance().apply { set(s.year, s.month - 1, 1) }
        cal.add(Calendar.MONTH, 1)
        _state.value = s.copy(year = cal.get(Calendar.YEAR), month = cal.get(Calendar.MONTH) + 1)
        rebuild()
    }

    /** 直接定位到指定年月。 */
    fun selectYearMonth(year: Int, month: Int) {
        val s = _state.value
        // Selecting the already shown month is a no-op and skips the rebuild.
        if (s.year == year && s.month == month) return
        _state.value = s.copy(year = year, month = month)
        rebuild()
    }

    /** 从云端刷新相册。 */
    fun refreshFromCloud() {
        // Sets no state here. Any change the refresh makes to the flows collected in init triggers
        // rebuild.
        viewModelScope.launch { AlbumRepository.refresh() }
    }

    fun toggleViewMode() {
        val s = _state.value
        _state.value = s.copy(viewMode = if (s.viewMode == ViewMode.GRID) ViewMode.LIST else ViewMode.GRID)
        rebuild()
    }

    private fun rebuild() {
        val s = _state.value
        // Guards against the unset 0 values.
        if (s.year == 0 || s.month == 0) return
        val monthPhotos = AlbumRepository.photosInYearMonth(s.year, s.month)
        val monthDiaries = diariesOfMonth(s.year, s.month)
        val backup = AlbumRepository.backupStatus()
        // 收藏 = 红心标记过的照片(有附件) + 日记
        val starred = RecordRepository.all()
            .filter { it.favorite && (it.mediaPaths.isNotEmpty() || it.type == RecordType.DIARY) }
        // starred keeps favorites that have media attachments or are diaries, in the order
        // RecordRepository.all returns them, and take(6) keeps at most the first six.
        _state.value = s.copy(
            yearMonthText = "${s.year}年${s.month}月",
            items = buildItems(monthPhotos, monthDiaries, s.viewMode),
            albums = AlbumRepository.allAlbums(),
            backedUpPhotos = backup.backedUpPhotos,
            backedUpDiaries = backup.backedUpDiaries,
            remainingText = backup.remainingText,
            starred = starred.take(6) // 默认显示前 6 张
        )
    }

    private fun diariesOfMonth(year: Int, month: Int): List<BabyRecord> {
        val start = DateUtils.startOfYearMonth(year, month)
        // The range is half-open: start of this month up to, but excluding, the start of the next.
        // For December it rolls to January of the next year, so 2024/12 ends at the start of
        // 2025/1.
        val end = DateUtils.startOfYearMonth(
            if (month == 12) year + 1 else year,
            if (month == 12) 1 else month + 1
        )
        return RecordRepository
            .all()
            .filter { it.type == RecordType.DIARY && it.timestamp in start until end }
            .sortedByDescending { it.timestamp }
    }

    /**
     * 构造 Timeline 条目列表：
     *  - 每个日期一个 DateHeader（标题、当月第几日、照片数、日记数），日期倒序
     *  - 当日数据按 viewMode 排列：
     *      GRID（缩略图模式）：每行 PHOTOS_PER_ROW 张照片，随后是当日日记卡片
     *      LIST（日记模式）  ：先是当日日记卡片，再每张照片单独一行
     */
    private fun buildItems(
        photos: List<PhotoItem>,
        diaries: List<BabyRecord>,
        mode: ViewMode
    ): List<AlbumItem> {
        if (photos.isEmpty() && diaries.isEmpty()) return emptyList()
        // Photos and diaries are grouped separately by dayKey, and their key sets are merged so a
        // day with only diaries or only photos still gets a header.
        val photosByDay = photos.groupBy { DateUtils.dayKey(it.timestamp) }
        val diariesByDay = diaries.groupBy { DateUtils.dayKey(it.timestamp) }
        val days = (photosByDay.keys + diariesByDay.keys).sortedDescending()

        val result = ArrayList<AlbumItem>()
        for (day in days) {
            val dayPhotos = (photosByDay[day] ?: emptyList()).sortedByDescending { it.timestamp }
            val dayDiaries = (diariesByDay[day] ?: emptyList()).sortedByDescending { it.timestamp }
            // Every day comes from at least one of the two maps, so when there are no photos the
            // diary list is non-empty and first() cannot throw. The header uses the newest photo's
            // timestamp, falling back to the newest diary.
            val captureTs = dayPhotos.firstOrNull()?.timestamp ?: dayDiaries.first().timestamp
            val cal = Calendar.getInstance().apply { timeInMillis = captureTs }
            val dayOfMonth = cal.get(Calendar.DAY_OF_MONTH)
            result.add(
                AlbumItem.DateHeader(
                    DateUtils.groupTitle(captureTs),
                    dayOfMonth,
                    dayPhotos.size,
                    dayDiaries.size
                )
            )
            when (mode) {
                ViewMode.GRID -> {
                    // 缩略图模式：照片网格在上，日记在下
                    for (row in dayPhotos.chunked(PHOTOS_PER_ROW)) result.add(AlbumItem.PhotoRow(row))
                    for (d in dayDiaries) result.add(AlbumItem.DiaryCard(d))
                }
                ViewMode.LIST -> {
                    // 日记模式：日记卡片在上，照片逐张在下
                    for (d in dayDiaries) result.add(AlbumItem.DiaryCard(d))
                    // Each photo becomes its own single-element row.
                    for (p in dayPhotos) result.add(AlbumItem.PhotoRow(listOf(p)))
                }
            }
        }
        return result
    }

    private companion object {
        /** 缩略图模式每行照片数。 */
        const val PHOTOS_PER_ROW = 3
    }
}
