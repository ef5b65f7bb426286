/*
 * Holds the record edit form as one immutable FormState in a StateFlow: load fills it once per
 * record id, setters replace single fields through update, and save merges the form into the
 * original record or a new one and hands it to RecordRepository. After a successful save the
 * stored record is the saved one, so later saves update it.
 */
package com.calvibex.schedule.ui.record

import androidx.lifecycle.ViewModel
import com.calvibex.schedule.data.model.BabyRecord
import com.calvibex.schedule.data.model.Mood
import com.calvibex.schedule.data.model.RecordType
import com.calvibex.schedule.data.repository.BabyRepository
import com.calvibex.schedule.data.repository.RecordRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** 记录编辑页的表单：新增时从现在开始，编辑时从原记录填入；保存与删除走 RecordRepository。 */
class RecordEditViewModel : ViewModel() {

    /**
     * record is null until the form holds an existing or already saved record; save and delete
     * branch on it.
     */
    data class FormState(
        val record: BabyRecord? = null,
        val timestamp: Long = System.currentTimeMillis(),
        val title: String = "",
        val content: String = "",
        val location: String = "",
        val mood: Mood? = null,
        val tags: List<String> = emptyList(),
        val mediaPaths: List<String> = emptyList(),
        val metrics: Map<String, Float> = emptyMap()
    )

    private val _state = MutableStateFlow(FormState())
    val state: StateFlow<FormState> = _state.asStateFlow()

    /** 已载入的表单（记录 id，新增为空串）；null 表示还没载入 */
    private var loadedKey: String? = null

    /** 同一条记录再载入一次（页面重建）不改表单；找不到的 id 按新增处理 */
    fun load(recordId: String?, type: RecordType) {
        val key = recordId.orEmpty()
        // Null maps to an empty key: load(null, t) twice keeps the form, while switching from an
        // id to null resets it.
        if (loadedKey == key) return
        loadedKey = key
        val record = recordId?.let { RecordRepository.findById(it) }
        _state.value = if (record == null) FormState() else FormState(
            record = record,
            timestamp = record.timestamp,
            title = record.title,
            content = record.content,
            location = record.location,
            mood = record.mood,
            tags = record.tags,
            mediaPaths = record.mediaPaths,
            metrics = record.metrics
        )
    }

    fun setMediaPaths(paths: List<String>) = update { copy(mediaPaths = paths) }

    fun removeMediaAt(index: Int) = update {
        // Removes by position; an index outside the list leaves it unchanged.
        copy(mediaPaths = mediaPaths.filterIndexed { i, _ -> i != index })
    }

    fun setMood(mood: Mood?) = update { copy(mood = mood) }

    /** 已选的取消，未选的加上 */
    fun toggleTag(tag: String) = update { copy(tags = if (tag in tags) tags - tag else tags + tag) }

    /**
     * Trimmed on each set, so a padded title such as '  Park  ' is stored as 'Park'; content and
     * location are trimmed the same way.
     */
    fun setTitle(title: String) = update { copy(title = title.trim()) }

    fun setContent(content: String) = update { copy(content = content.trim()) }

    fun setLocation(location: String) = update { copy(location = location.trim()) }

    fun setMetrics(metrics: Map<String, Float>) = update { copy(metrics = metrics) }

    fun setTimestamp(timestamp: Long) = update { copy(timestamp = timestamp) }

    /** 编辑中的记录改写后更新；否则作为当前宝宝的新记录（分类取类型的分类）新增 */
    suspend fun save(type: RecordType): Result<BabyRecord> {
        val s = _state.value
        // A new record takes the type, its category and the current baby id; the form fields then
        // override the base, while other base fields, such as its id, are kept.
        val base = s.record ?: BabyRecord(type = type, category = type.category, babyId = BabyRepository.currentId())
        val record = base.copy(
            timestamp = s.timestamp,
            title = s.title,
            content = s.content,
            location = s.location,
            mood = s.mood,
            tags = s.tags,
            mediaPaths = s.mediaPaths,
            metrics = s.metrics
        )
        val result = if (s.record == null) RecordRepository.add(record) else RecordRepository.update(record)
        // Storing the saved record turns the next save into an update instead of a second add; a
        // failure leaves the form untouched.
        return result.onSuccess { saved -> update { copy(record = saved) } }
    }

    suspend fun delete(): Result<Unit> {
        // A form that never held a record fails here without calling the repository.
        val record = _state.value.record ?: return Result.failure(IllegalStateException("记录不存在"))
        return RecordRepository.delete(record.id)
    }

    private fun update(change: FormState.() -> FormState) {
        _state.value = _state.value.change()
    }
}
