/*
 * Keeps the user's special records in one StateFlow. The flow is filled lazily from the user JSON
 * store on first use and replaced in full by refresh. Every read goes through loaded(), so the
 * first byType, findById or write triggers that load. Each remote write runs through callSafely,
 * and only on success is the record the server returned merged into the list and persisted by
 * save. save also marks the cache as seeded. clear empties the list and resets the flag, so the
 * next read loads again through readUserJson.
 */
package com.calvibex.schedule.data.repository

import com.calvibex.schedule.data.model.SpecialRecord
import com.calvibex.schedule.data.model.SpecialType
import com.calvibex.schedule.data.remote.ChildRemoteDataSource
import com.calvibex.schedule.data.remote.callSafely
import com.calvibex.schedule.data.remote.createSpecialRecord
import com.calvibex.schedule.data.remote.deleteSpecialRecord
import com.calvibex.schedule.data.remote.listSpecialRecordsCall
import com.calvibex.schedule.data.remote.updateSpecialRecordCall
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** 成绩、存钱罐、预付卡记录仓库；属于用户，不分宝宝 */
object SpecialRepository {

    private const val KEY = "special_records"

    /**
     * False until the list has been read from storage or written by save; clear sets it back to
     * false.
     */
    private var seeded = false

    private val _records = MutableStateFlow<List<SpecialRecord>>(emptyList())
    val records: StateFlow<List<SpecialRecord>> = _records.asStateFlow()

    private fun ensureLoaded() {
        if (seeded) return
        _records.value = readUserJson(KEY, object : TypeToken<List<SpecialRecord>>() {}.type, emptyList())
        seeded = true
    }

    private fun loaded(): List<SpecialRecord> {
        ensureLoaded()
        return _records.value
    }

    fun byType(type: SpecialType): List<SpecialRecord> = loaded().filter { it.type == type }

    fun findById(id: String): SpecialRecord? = loaded().firstOrNull { it.id == id }

    suspend fun add(record: SpecialRecord): Result<SpecialRecord> =
        callSafely { createSpecialRecord(record.toPayload()) }.map { dto ->
            dto.toModel().also { saved -> save(loaded() + saved) }
        }

    suspend fun update(record: SpecialRecord): Result<SpecialRecord> =
        callSafely { ChildRemoteDataSource.updateSpecialRecordCall(record.id, record.toPayload()) }.map { dto ->
            dto.toModel().also { saved -> save(loaded().map { if (it.id == saved.id) saved else it }) }
        }

    suspend fun delete(id: String): Result<Unit> = callSafely { deleteSpecialRecord(id) }.map {
        save(loaded().filterNot { it.id == id })
    }

    /** 从后端取回三种记录 */
    internal suspend fun refresh(): Result<Unit> = callSafely {
        // Lists each SpecialType in enum order. The combined list replaces the cache only if the
        // whole block succeeds, so nothing is saved after a partial listing.
        SpecialType.values().flatMap { ChildRemoteDataSource.listSpecialRecordsCall(it.name) }
    }.map { list -> save(list.map { it.toModel() }) }

    private fun save(list: List<SpecialRecord>) {
        _records.value = list
        seeded = true
        writeUserJson(KEY, list)
    }

    fun clear() {
        _records.value = emptyList()
        seeded = false
    }
}
