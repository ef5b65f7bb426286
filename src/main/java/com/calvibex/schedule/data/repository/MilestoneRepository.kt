/*
 * Holds the current baby's milestones, reloaded from a per-baby JSON key whenever the current id
 * changes, and pairs each one with a MILESTONE-category record in RecordRepository. achieve,
 * update and delete run both backend calls inside one callSafely block. They then change the local
 * milestones and mirror the record through putLocal or removeLocal. The pair is found by title and
 * timestamp, so the record lookup happens before the milestone changes.
 */
package com.calvibex.schedule.data.repository

import com.calvibex.schedule.data.model.BabyRecord
import com.calvibex.schedule.data.model.Milestone
import com.calvibex.schedule.data.model.RecordCategory
import com.calvibex.schedule.data.model.RecordType
import com.calvibex.schedule.data.remote.ChildRemoteDataSource
import com.calvibex.schedule.data.remote.callSafely
import com.calvibex.schedule.data.remote.createMilestone
import com.calvibex.schedule.data.remote.createRecord
import com.calvibex.schedule.data.remote.deleteMilestone
import com.calvibex.schedule.data.remote.deleteRecord
import com.calvibex.schedule.data.remote.listMilestones
import com.calvibex.schedule.data.remote.updateMilestoneCall
import com.calvibex.schedule.data.remote.updateRecordCall
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 成就仓库：当前宝宝已达成的成就。每个成就同时记作一条 MILESTONE 分类的记录（同标题、同时间），
 * 成长日历与「成长」场景据此标记；改动和删除成就时这条记录一起改动和删除。
 */
object MilestoneRepository {

    /**
     * A blank baby id maps to milestones_none.
     */
    private fun key(babyId: String) = "milestones_${babyId.ifBlank { "none" }}"

    private var loadedBabyId: String? = null

    private val _milestones = MutableStateFlow<List<Milestone>>(emptyList())
    val milestones: StateFlow<List<Milestone>> = _milestones.asStateFlow()

    private fun ensureLoaded() {
        val babyId = BabyRepository.currentId()
        // A baby switch replaces the list with the new baby's stored milestones.
        if (loadedBabyId == babyId) return
        loadedBabyId = babyId
        _milestones.value = readUserJson(key(babyId), object : TypeToken<List<Milestone>>() {}.type, emptyList())
    }

    internal fun reloadForCurrentBaby() = ensureLoaded()

    /** 新的在前 */
    fun all(): List<Milestone> {
        ensureLoaded()
        // Returns a sorted copy on each call; _milestones itself keeps the order of insertion.
        return _milestones.value.sortedByDescending { it.timestamp }
    }

    /** 成就对应的那条记录 */
    private fun recordOf(m: Milestone): BabyRecord? = RecordRepository.all().firstOrNull {
        // Pairing has no stored id link: it needs the category plus an exact title and timestamp
        // match, and the first match wins.
        it.category == RecordCategory.MILESTONE && it.title == m.title && it.timestamp == m.timestamp
    }

    /**
     * Given a base, its other fields are kept. Otherwise a DIARY-typed record in the MILESTONE
     * category is built. Either way the title and timestamp come from the milestone.
     */
    private fun recordFor(m: Milestone, base: BabyRecord? = null) =
        (base ?: BabyRecord(type = RecordType.DIARY, category = RecordCategory.MILESTONE, babyId = m.babyId))
            .copy(title = m.title, timestamp = m.timestamp)

    /** 成就归当前宝宝（成就自己带了宝宝时除外） */
    suspend fun achieve(m: Milestone): Result<Milestone> = callSafely {
        // The record is built from the server's saved milestone, so it carries the final title,
        // time and baby id.
        val saved = createMilestone(m.copy(babyId = m.babyId.ifBlank { BabyRepository.currentId() }).toPayload()).toModel()
        // If the record call fails after the milestone was created, the map below does not run and
        // neither local list changes.
        saved to createRecord(recordFor(saved).toPayload()).toModel()
    }.map { (saved, record) ->
        save(all().filterNot { it.id == saved.id } + saved)
        RecordRepository.putLocal(record)
        saved
    }

    suspend fun update(m: Milestone): Result<Milestone> {
        // Looked up before the update, because a changed title or time would break the match
        // afterwards.
        val oldRecord = all().firstOrNull { it.id == m.id }?.let { recordOf(it) }
        return callSafely {
            val saved = ChildRemoteDataSource.updateMilestoneCall(m.id, m.toPayload()).toModel()
            // Without a paired record, only the milestone is updated and the record stays null.
            saved to oldRecord?.let { ChildRemoteDataSource.updateRecordCall(it.id, recordFor(saved, it).toPayload()).toModel() }
        }.map { (saved, record) ->
            save(all().map { if (it.id == saved.id) saved else it })
            record?.let { RecordRepository.putLocal(it) }
            saved
        }
    }

    suspend fun deleteWithRecord(m: Milestone): Result<Unit> {
        // Found while the milestone still exists locally, so the pair can still be matched.
        val record = recordOf(m)
        return callSafely {
            deleteMilestone(m.id)
            record?.let { deleteRecord(it.id) }
        }.map {
            save(all().filterNot { it.id == m.id })
            record?.let { RecordRepository.removeLocal(it.id) }
        }
    }

    /** 从后端取回当前宝宝的成就 */
    internal suspend fun refresh(): Result<Unit> {
        ensureLoaded()
        val babyId = BabyRepository.currentId()
        // With no current baby there is nothing to fetch, and that counts as success.
        if (babyId.isEmpty()) return Result.success(Unit)
        // The result is saved only if the requested baby is still current.
        return callSafely { listMilestones(babyId) }.map { list ->
            if (babyId == BabyRepository.currentId()) save(list.map { it.toModel() })
        }
    }

    private fun save(list: List<Milestone>) {
        _milestones.value = list
        // Writes under loadedBabyId rather than currentId.
        writeUserJson(key(loadedBabyId.orEmpty()), list)
    }

    fun clear() {
        _milestones.value = emptyList()
        // null makes the next read reload from storage.
        loadedBabyId = null
    }
}
