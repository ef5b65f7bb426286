/*
 * Caches the current baby's records in a StateFlow that is loaded lazily from a per-baby JSON key
 * and reloaded when BabyRepository reports a different current id. Writes go to the backend first.
 * Only on success does save replace the in-memory list and persist it under the loaded baby's key.
 * Today's counts and sleep minutes are computed on demand from the full list. putLocal and
 * removeLocal let MilestoneRepository mirror records it has already sent to the backend.
 */
package com.calvibex.schedule.data.repository

import com.calvibex.schedule.data.model.BabyRecord
import com.calvibex.schedule.data.model.RecordType
import com.calvibex.schedule.data.remote.ChildRemoteDataSource
import com.calvibex.schedule.data.remote.callSafely
import com.calvibex.schedule.data.remote.createRecord
import com.calvibex.schedule.data.remote.deleteRecord
import com.calvibex.schedule.data.remote.listRecordsCall
import com.calvibex.schedule.data.remote.updateRecordCall
import com.calvibex.schedule.util.DateUtils
import com.calvibex.schedule.util.SleepRecordTimes
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 记录仓库：当前宝宝的全部记录，按宝宝分别落盘。当前宝宝切换后跟着换成新宝宝的记录。
 */
object RecordRepository {

    /**
     * A blank baby id maps to records_none.
     */
    private fun key(babyId: String) = "records_${babyId.ifBlank { "none" }}"

    /** 已载入的是哪个宝宝的记录；null 表示还没载入 */
    private var loadedBabyId: String? = null

    private val _records = MutableStateFlow<List<BabyRecord>>(emptyList())
    val records: StateFlow<List<BabyRecord>> = _records.asStateFlow()

    private fun ensureLoaded() {
        val babyId = BabyRepository.currentId()
        // An empty current id also counts as loaded, so the no-baby state reads records_none once.
        if (loadedBabyId == babyId) return
        loadedBabyId = babyId
        _records.value = readUserJson(key(babyId), object : TypeToken<List<BabyRecord>>() {}.type, emptyList())
    }

    internal fun reloadForCurrentBaby() = ensureLoaded()

    fun all(): List<BabyRecord> {
        ensureLoaded()
        return _records.value
    }

    fun byType(type: RecordType): List<BabyRecord> = all().filter { it.type == type }

    fun totalCount(): Int = all().size

    /**
     * Matches records against now's calendar day through DateUtils.isSameDay.
     */
    private fun today(now: Long = System.currentTimeMillis()) = all().filter { DateUtils.isSameDay(it.timestamp, now) }

    fun todayRecordCount(): Int = today().size

    fun todayFeedCount(): Int = today().count { it.type == RecordType.FEED }

    /** 与睡眠页同一口径：今天落在当天的睡眠分钟 */
    fun todaySleepMinutes(): Float = SleepRecordTimes.daySleepMinutes(byType(RecordType.SLEEP), System.currentTimeMillis())

    fun findById(id: String): BabyRecord? = all().firstOrNull { it.id == id }

    /** 新记录归当前宝宝（记录自己带了宝宝时除外） */
    suspend fun add(record: BabyRecord): Result<BabyRecord> {
        // Fills in the baby id before sending; the server's copy, with its own id, is appended
        // instead of the input record.
        val body = record.copy(babyId = record.babyId.ifBlank { BabyRepository.currentId() }).toPayload()
        return callSafely { createRecord(body) }.map { dto ->
            dto.toModel().also { saved -> save(all() + saved) }
        }
    }

    suspend fun update(record: BabyRecord): Result<BabyRecord> =
        callSafely { ChildRemoteDataSource.updateRecordCall(record.id, record.toPayload()) }.map { dto ->
            dto.toModel().also { saved -> save(all().map { if (it.id == saved.id) saved else it }) }
        }

    suspend fun delete(id: String): Result<Unit> = callSafely { deleteRecord(id) }.map {
        // The local removal happens only after the backend delete succeeds.
        save(all().filterNot { it.id == id })
    }

    suspend fun toggleFavorite(id: String): Result<Unit> {
        // A missing id fails locally without a network call.
        val record = findById(id) ?: return Result.failure(IllegalStateException("记录不存在"))
        // Goes through update, so the flip is kept only after the backend accepts it; the saved
        // record is dropped from the result.
        return update(record.copy(favorite = !record.favorite)).map { }
    }

    /** 从后端取回当前宝宝的全部记录 */
    internal suspend fun refresh(): Result<Unit> {
        ensureLoaded()
        val babyId = BabyRepository.currentId()
        if (babyId.isEmpty()) return Result.success(Unit)
        return callSafely { ChildRemoteDataSource.listRecordsCall(babyId, "", "", null) }.map { list ->
            // 取回途中切换了宝宝，就不再写入
            if (babyId == BabyRepository.currentId()) save(list.map { it.toModel() })
        }
    }

    /** 成就记录由 MilestoneRepository 写到后端后放进来 */
    internal fun putLocal(record: BabyRecord) = save(all().filterNot { it.id == record.id } + record)

    /**
     * Local only; the backend delete is the caller's job.
     */
    internal fun removeLocal(id: String) = save(all().filterNot { it.id == id })

    private fun save(list: List<BabyRecord>) {
        _records.value = list
        // Writes under loadedBabyId, so the list goes back to the bucket it was loaded from.
        writeUserJson(key(loadedBabyId.orEmpty()), list)
    }

    fun clear() {
        _records.value = emptyList()
        // null makes the next read reload from storage.
        loadedBabyId = null
    }
}
